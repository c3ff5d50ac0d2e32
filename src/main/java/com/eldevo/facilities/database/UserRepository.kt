/*
 * Answers session questions from preferences and the stored logged-in user, saves the device
 * locale as a preference, tags Crashlytics reports with the logged-in user's ids and selected
 * properties, and marks the walkthrough as seen for the logged-in employee.
 */
package com.eldevo.facilities.database

import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale

object UserRepository {

    fun isUserLoggedIn() =  Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false)

    fun isSinglePropertyAssigned() =  Prefs.getBoolean("isSinglePropertyAssigned", false)

    fun hasSelectedAnyProperties() : Boolean{
        val temp = getCurrentPropertiesFromPrefs()
        // True when at least one property id is stored as current; an empty list means nothing is
        // selected.
        return !(temp.size == 0)
    }
    /**
     * When no logged-in user is stored, this counts as not having viewed the walkthrough.
     */
    fun hasViewedTutorialScreens() = UserDao.fetchLoggedInUser()?.hasViewedWalkthroughScreens ?: false

    fun fetchLoggedInUser() = UserDao.fetchLoggedInUser()

    fun updateLocaleToDeviceDefault(){
        // toLanguageTag() gives a form such as "en-US"; replacing the hyphen stores "en_US".
        Prefs.putString(
            "userPreferredLocale",
            Locale.getDefault().toLanguageTag().replace("-", "_")
        )
    }

    fun setDefaultCrashlyticsKeysIfAvailable(){

        fetchLoggedInUser()?.let { loggedInUser ->

            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("Client Id", loggedInUser.companyId)
                setCustomKey("Client User Id", loggedInUser.userId)
                setCustomKey("User Name", loggedInUser.userName)
                setCustomKey("Property Id", getCurrentPropertiesFromPrefs().joinToString())
            }
        }
    }

    fun updateUserHasViewedTutorialScreens() {
        UserDao.updateHasViewedTutorialScreens(getLoggedInCompanyEmployeeId(), true)
    }
}
