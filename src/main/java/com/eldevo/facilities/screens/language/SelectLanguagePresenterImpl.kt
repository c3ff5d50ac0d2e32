/*
 * Reads the preferred code and the available locales, drops locales with an empty region name and
 * sorts the rest by language name, then by region name. For example, two entries with the same
 * language are ordered by region alone.
 */
package com.eldevo.facilities.screens.language

class SelectLanguagePresenterImpl(private val view: SelectLanguageContract.View, private val repository: SelectLanguageContract.Repository):SelectLanguageContract.Presenter {
    override fun onStart() {
        val userPreferredLocaleCode=repository.getUserPreferredLocaleCode()
        val companyLocalsWithRegionName=repository.getCompanyAndAppAvailableLocales()
            .filter { it.regionName.isNotEmpty() }
        view.setLanguagesList(userPreferredLocaleCode,companyLocalsWithRegionName.sortedWith(compareBy({it.languageName},{it.regionName})))
    }

    override fun onLanguageSelection(langCode: String) {
        // An empty code is ignored, so nothing is saved and no resync starts.
        if(langCode.isNotEmpty()){
            repository.updateLanguageOfUser(repository.getLoggedInCompanyEmployeedId(),langCode)
            view.startManualSyncForLoggedInUser()
        }
    }

}
