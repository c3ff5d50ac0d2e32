/*
 * Splits the language screen into three roles. The repository reads locales and stores the user's
 * choice, the presenter builds the list for the view, and the view shows that list and starts the
 * resync after a choice.
 */
package com.eldevo.facilities.screens.language

import com.eldevo.facilities.models.ModelCompanyLocale

interface SelectLanguageContract {
    interface Repository {
        fun getCompanyAndAppAvailableLocales(): List<ModelCompanyLocale>
        fun getUserPreferredLocaleCode(): String
        fun updateLanguageOfUser(userId: Int, langCode: String)
        fun getLoggedInCompanyEmployeedId(): Int
    }
    interface View {
        fun setLanguagesList(
            userPreferredLocaleCode: String,
            list: List<ModelCompanyLocale>
        )
        fun startManualSyncForLoggedInUser()
    }
    interface Presenter {
        fun onStart()
        fun onLanguageSelection(langCode: String)
    }

}
