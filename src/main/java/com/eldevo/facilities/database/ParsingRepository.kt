package com.eldevo.facilities.database

import com.pixplicity.easyprefs.library.Prefs

object ParsingRepository {

    /**
     * Tells whether parsing of all modules has completed properly.
     */

    fun isAllModulesParsingIsCompleted() = Prefs.getBoolean(
        "ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false
    )
}
