/*
 * Parses a deep-link Uri once, in init, into a maintenance request id, a property id and a
 * subdomain. It then answers the checks DeepLinkActivity needs from those three fields. Login
 * state and the saved subdomain come from the repository, while the already-selected properties
 * are read directly from Prefs.
 */
package com.eldevo.facilities.screens.deeplink

import android.net.Uri
import android.net.UrlQuerySanitizer
import com.eldevo.facilities.models.notificationmessage.ModelNotificationDetails
import com.eldevo.facilities.models.notificationmessage.ModelNotificationMessage
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.pixplicity.easyprefs.library.Prefs
import timber.log.Timber

class DeepLinkPresenterImpl(deepLinkUri: Uri?, repository: DeepLinkContract.Repository) : DeepLinkContract.Presenter {

    /**
     * ****************************************************************************************************************************
     *                          PRIVATE FIELDS
     * ****************************************************************************************************************************
     */

    private val repository = repository
    private var subdomain = ""
    private var maintenanceRequestId = 0
    private var propertyId = 0

    /**
     * ****************************************************************************************************************************
     *                          OVERRIDE METHODS
     * ****************************************************************************************************************************
     */

    init {
        // Kotlin turns a null Uri into the text "null", which is not empty, so parsing still runs.
        // It finds no parameters and a null host, leaving both ids at 0 and the subdomain empty.
        val deepLinkUrl = deepLinkUri.toString()
        subdomain = ""
        if (deepLinkUrl.isNotEmpty()) {
            val san = UrlQuerySanitizer(deepLinkUrl)
            val temp = san.getValue("maintenance_request[id]")
            if (temp.isNullOrEmpty().not()) {
                // A missing or non-numeric value keeps the default 0 (for example "12a" gives 0),
                // and isDeepLinkUrlConfiguredProperly treats 0 as absent.
                maintenanceRequestId = temp.toIntOrNull() ?: 0
            }
            val temp1 = san.getValue("maintenance_request[property_id]")
            if (temp1.isNullOrEmpty().not()) {
                propertyId = temp1.toIntOrNull() ?: 0
            }
            subdomain = deepLinkUri?.host ?: ""
            // Only this fixed suffix is removed, so the host "acme.portal-host.example" yields
            // "acme", while any other host is kept whole.
            subdomain = subdomain.replace(".portal-host.example", "")
        }
    }

    /**
     * If any one value is missing, then url is not configured properly
     */

    override fun isDeepLinkUrlConfiguredProperly(): Boolean {
        Timber.e("Deep Link: Maintenance Request Id: $maintenanceRequestId, Property Id: $propertyId, Sub domain: $subdomain")
        return (maintenanceRequestId != 0 && propertyId != 0 && subdomain.isNotEmpty())
    }

    override fun isCompanyIsSameForLoggedInUserAndUrl(): Boolean {
        Timber.e("Deep Link: User Sub domain: $subdomain, URL sub domain: ${Prefs.getString(EFConstants.KEY_SUB_DO_MAIN, "")}")
        // An exact, case-sensitive string comparison with the subdomain saved by the repository.
        return subdomain == repository.preferenceSavedSubDomain
    }

    override val isUsedLoggedIn: Boolean
        get() = repository.isUsedLoggedIn

    override fun isPropertyAlreadySelected(): Boolean {
        Timber.e("Deep Link: Already Selected Properties: $propertyId, Already Selected Properties: ${getCurrentPropertiesFromPrefs()}")
        // Returns true when the link's property id appears in the list from
        // getCurrentPropertiesFromPrefs; with a property id of 0, it is true only if that list
        // holds 0.
        return getCurrentPropertiesFromPrefs().any { id -> id == propertyId }
    }

    override val data: ModelNotificationMessage
        get() {
            // Each read builds a new message, so callers that read data twice get two separate
            // objects with equal ids.
            val data = ModelNotificationMessage()
            val detail = ModelNotificationDetails()
            detail.propertyId = propertyId
            detail.maintenanceRequestId = maintenanceRequestId
            data.notificationDetail = detail
            return data
        }

    override val isAnyOnGoingWorkInProgressByUser: Boolean
        get() = false
}
