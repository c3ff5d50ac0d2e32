/*
 * Reads the deep-link presenter's two inputs straight from Prefs on every access, with nothing
 * cached.
 */
package com.eldevo.facilities.screens.deeplink

import com.eldevo.facilities.utils.EFConstants
import com.pixplicity.easyprefs.library.Prefs

class DeepLinkReposityImpl() : DeepLinkContract.Repository {

    /**
     * ****************************************************************************************************************************
     *                          OVERRIDE METHODS
     * ****************************************************************************************************************************
     */

    override val preferenceSavedSubDomain: String
        get() = Prefs.getString(EFConstants.KEY_SUB_DO_MAIN, "")

    /**
     * Falls back to false when the key was never stored, so a user with no saved flag counts as
     * logged out.
     */
    override val isUsedLoggedIn: Boolean
        get() = Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false)
}
