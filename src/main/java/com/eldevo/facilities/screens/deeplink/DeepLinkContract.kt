/*
 * Splits deep-link handling into two parts: a Repository that reads the saved subdomain and login
 * state, and a Presenter that parses the link and exposes its checks plus a
 * ModelNotificationMessage built from it.
 */
package com.eldevo.facilities.screens.deeplink

import com.eldevo.facilities.models.notificationmessage.ModelNotificationMessage

interface DeepLinkContract {

    interface Repository {
        val preferenceSavedSubDomain: String
        val isUsedLoggedIn: Boolean
    }

    interface Presenter {
        fun isDeepLinkUrlConfiguredProperly(): Boolean
        fun isCompanyIsSameForLoggedInUserAndUrl(): Boolean
        fun isPropertyAlreadySelected(): Boolean
        val isAnyOnGoingWorkInProgressByUser: Boolean
        val data: ModelNotificationMessage
        val isUsedLoggedIn : Boolean
    }
}
