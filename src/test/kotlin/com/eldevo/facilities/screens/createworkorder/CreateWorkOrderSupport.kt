package com.eldevo.facilities.screens.createworkorder

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.ui.EFCheckBoxView
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFCustomNote
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheet
import java.io.File
import java.time.Duration
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user's taps on the create-work-order screens (shared by the create, photo and subtask tests). */
object CreateWorkOrderSupport {

    /** Lets the clock pass the app's double-tap guard (600 ms) and the main looper run. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun tap(view: View) {
        idle()
        view.let(AppHost::tap)
        idle()
    }

    /** Taps a bordered field (EFBorderedTextView) of [screen]. */
    fun tapField(screen: View, id: Int) = tap(screen.findViewById<View>(id).findViewById(R.id.rlBorderedBaseView))

    fun fieldText(screen: View, id: Int) = screen.findViewById<View>(id).findViewById<TextView>(R.id.tvBorderedViewText).text.toString()

    /** Taps option 1 or 2 of a two-choice field (EFCheckBoxView). */
    fun choose(screen: View, id: Int, option: Int) = tap(screen.findViewById<EFCheckBoxView>(id)
        .findViewById(if (option == 1) R.id.tvFirstOptionCheck else R.id.tvSecondOptionCheck))

    fun typeNote(screen: View, id: Int, text: String) {
        screen.findViewById<EFCustomNote>(id).findViewById<EFCustomEditText>(R.id.etComment).setText(text)
        idle()
    }

    /** The rows of a list the screen shows. */
    fun rows(list: RecyclerView): List<View> {
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Scrolls a search list (SearchDialog or SearchActivity) to the row showing [text] (and [second] on its second line) and taps it. */
    fun pickRow(root: View, text: String, second: String? = null) {
        fun View.line(id: Int) = findViewById<TextView>(id).text.toString()
        val list = root.findViewById<RecyclerView>(R.id.rvSearch)
        idle()
        val row = (0 until list.adapter!!.itemCount).asSequence().mapNotNull { list.scrollToPosition(it); idle(); list.findViewHolderForAdapterPosition(it)?.itemView }
            .firstOrNull { it.line(R.id.tvDataFirst).contains(text) && (second == null || it.line(R.id.tvDataSecond) == second) }
        assertNotNull("no row $text", row)
        tap(row!!.findViewById(R.id.layout_top))
    }

    /** Taps the row showing [text] in the search dialog on screen. */
    fun pick(text: String, second: String? = null) = pickRow(ShadowDialog.getLatestDialog().window!!.decorView, text, second)

    /** The text of the app's alert on screen, and a tap on its button. */
    fun alert(): Dialog = ShadowDialog.getLatestDialog().also { check(it.isShowing) }

    fun alertText() = alert().findViewById<TextView>(R.id.txtMessage).text.toString()

    fun alertTap(buttonId: Int) = tap(alert().findViewById(buttonId))

    /** More sheet → "Create work order", as from the dashboard. */
    fun openFromMoreSheet(dashboard: DashboardActivity): CreateWorkOrderActivity {
        dashboard.findViewById<View>(R.id.tvMore).let(AppHost::tap)
        waitFor("more sheet") { dashboard.supportFragmentManager.fragments.any { it is EFSettingsBottomSheet } }
        val sheet = dashboard.supportFragmentManager.fragments.first { it is EFSettingsBottomSheet }.requireView()
        sheet.findViewById<View>(sheet.findViewById<Group>(R.id.groupCreateWorkOrder).referencedIds.first { it != R.id.ignoreView7 }).let(AppHost::tap)
        return AppHost.followNext() as CreateWorkOrderActivity
    }

    fun general(screen: CreateWorkOrderActivity) = screen.supportFragmentManager.fragments.first { it is com.eldevo.facilities.screens.createworkorder.general.CreateWOGeneralFragment }.requireView()

    fun problem(screen: CreateWorkOrderActivity) = screen.problemFragment.requireView()

    /**
     * General tab: Maple Grove, a unit work order for A-101 (Maria Lopez), entry note, assignee;
     * then Next and the problem tab: Kitchen, Plumbing, Leaking faucet, a description.
     */
    fun fillWorkOrder(screen: CreateWorkOrderActivity, description: String) {
        val general = general(screen)
        tapField(general, R.id.txtProperty)
        pick("Maple Grove Apartments")
        waitFor("property sync") { !com.eldevo.facilities.commonapis.SinglePropertyLoadApi.isLoadingInProgress() }
        choose(general, R.id.cvType, 1)
        tapField(general, R.id.txtUnitAndResident)
        pick("A-101", "Maria Lopez")
        typeNote(general, R.id.etEntryNote, "Dog in the unit, knock first")
        tap(screen.findViewById(R.id.btnNext))
        val problem = problem(screen)
        tapField(problem, R.id.txtLocation)
        pick("Kitchen")
        tapField(problem, R.id.txtCategory)
        pick("Plumbing")
        tapField(problem, R.id.txtProblem)
        pick("Leaking faucet")
        typeNote(problem, R.id.etDescription, description)
    }

    /** A small photo file, as a camera or the gallery leaves one. */
    fun photo(file: File): File {
        file.parentFile?.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
