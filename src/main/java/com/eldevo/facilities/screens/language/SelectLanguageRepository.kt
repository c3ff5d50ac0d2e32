/*
 * Reads company locales from CompanyLocaleDao and the user's preferred locale from Prefs, and
 * saves a new choice to both Prefs and the user's database row.
 */
package com.eldevo.facilities.screens.language

import com.eldevo.facilities.models.CompanyLocaleDao
import com.eldevo.facilities.models.ModelCompanyLocale
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.appSupportedLocales
import com.eldevo.facilities.models.appSupportedLocalesWithOutEN
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.pixplicity.easyprefs.library.Prefs

class SelectLanguageRepository :SelectLanguageContract.Repository{
    override fun getCompanyAndAppAvailableLocales(): List<ModelCompanyLocale> {
        // If the company has en_US, the list is filtered by appSupportedLocalesWithOutEN, and
        // otherwise by appSupportedLocales. The locales are fetched once for this check and again
        // for the filter.
        return CompanyLocaleDao.fetchAllCompanyLocales().firstOrNull { it.localeCode=="en_US" }?.run {
            CompanyLocaleDao.fetchAllCompanyLocales().filter { appSupportedLocalesWithOutEN.contains(it.localeCode) }
        } ?: CompanyLocaleDao.fetchAllCompanyLocales().filter { appSupportedLocales.contains(it.localeCode) }
    }

    override fun getUserPreferredLocaleCode(): String {
        val isEnglishAvailableInCompany=CompanyLocaleDao.fetchAllCompanyLocales().filter {it.localeCode== "en_US" }.isNotEmpty()
        val locale= Prefs.getString("userPreferredLocale", "en")
        // A stored or default value of "en" becomes "en_US" only when the company offers en_US.
        // Any other stored code, such as "fr", is returned unchanged.
        return if(locale=="en" && isEnglishAvailableInCompany) "en_US" else locale
    }

    override fun updateLanguageOfUser(userId: Int, langCode: String) {
        // getUserPreferredLocaleCode reads this key, so the new code is returned from then on.
        Prefs.putString("userPreferredLocale", langCode)
        UserDao.updateUserLanguage(userId,langCode)
    }

    override fun getLoggedInCompanyEmployeedId(): Int {
        return  getLoggedInCompanyEmployeeId()
    }


}
