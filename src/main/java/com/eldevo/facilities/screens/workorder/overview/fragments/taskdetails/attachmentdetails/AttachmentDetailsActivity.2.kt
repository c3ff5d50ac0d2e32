package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails

/**
 * Key string; changing its value breaks lookups made under the old key.
 */
const val IS_NOTE_REQUIRE = "isNoteRequire"
