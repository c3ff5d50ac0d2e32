/*
 * Helpers that open the dashboard's More sheet, and the Settings part reached from it, by tapping
 * the views a user taps and then waiting until the sheet fragment has a view. openSettings calls
 * openMore first, and both return the sheet's root view.
 */
package com.eldevo.facilities.screens.settings

import com.eldevo.facilities.AppHost
import android.view.View
import androidx.fragment.app.DialogFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheetPart

/** Opens the dashboard's More sheet, and its Settings part, as a user does. */
object MoreMenuSupport {

    private inline fun <reified F : DialogFragment> sheet(dashboard: DashboardActivity): View {
        waitFor("sheet") { dashboard.supportFragmentManager.fragments.any { it is F && it.view != null } }
        // Filters on view != null again, so a matching fragment that is attached but has no view
        // is skipped.
        return dashboard.supportFragmentManager.fragments.first { it is F && it.view != null }.requireView()
    }

    fun openMore(dashboard: DashboardActivity): View {
        dashboard.findViewById<View>(R.id.tvMore).let(AppHost::tap)
        return sheet<EFSettingsBottomSheet>(dashboard)
    }

    fun openSettings(dashboard: DashboardActivity): View {
        openMore(dashboard).findViewById<View>(R.id.tvSettings).let(AppHost::tap)
        // Waits for the settings part fragment instead of reusing the More sheet's view.
        return sheet<EFSettingsBottomSheetPart>(dashboard)
    }
}
