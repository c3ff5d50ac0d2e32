package com.eldevo.facilities.screens.inspection_redesign

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.dashboard.fragments.inspections.InspectionsFragment
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Shared steps of the inspection job tests (after DashboardTestSupport.loginAndDownload). */
object InspectionJobSupport {

    fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(15) }

    fun stored(server: StubServer, id: Int): JsonObject = server.store.inspections.first { it.get("inspectionId").asInt == id }

    fun storedProblem(server: StubServer, inspectionId: Int, problemId: Int): JsonObject =
        stored(server, inspectionId).getAsJsonArray("locations").flatMap { it.asJsonObject.getAsJsonArray("problems") }
            .map { it.asJsonObject }.first { it.get("inspectionFormLocationProblemId").asInt == problemId }

    /**
     * The overview as a user opens it (J84): launcher → dashboard → Inspections → the inspection's row.
     * [beforeTap] runs once the dashboard's own start sync has ended (server changes, going offline).
     */
    fun openOverview(id: Int, beforeTap: () -> Unit = {}): NewInspectionOverViewActivity {
        val list = dashboardInspections()
        beforeTap()
        DashboardTestSupport.row(list, R.id.tvProblemTitle, InspectionDao.fetchInspectionFor(id)!!.templateName)
            .findViewById<View>(R.id.tvProblemTitle).let(AppHost::tap)
        return (AppHost.followNext() as NewInspectionOverViewActivity).also { idle() }
    }

    /** The Inspections tab's list of [dashboard] (from the launcher), once the start sync has ended and it shows rows. */
    fun dashboardInspections(dashboard: DashboardActivity = DashboardTestSupport.fromLauncher()): RecyclerView {
        DashboardTestSupport.waitFor("start sync") { !SinglePropertyLoadApi.isLoadingInProgress() }
        dashboard.findViewById<View>(R.id.tvInspection).let(AppHost::tap)
        val tab = dashboard.supportFragmentManager.fragments.first { it is InspectionsFragment }.requireView()
        return tab.findViewById<RecyclerView>(R.id.rvInspections).also { list ->
            DashboardTestSupport.waitFor("inspections list") { (list.adapter?.itemCount ?: 0) > 0 && rowView(list, 0).findViewById<TextView>(R.id.tvProblemTitle).text.isNotEmpty() }
        }
    }

    /** The toolbar's back arrow of [activity], tapped. */
    fun back(activity: android.app.Activity) {
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolBar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.let(AppHost::tap)
    }

    /** The names of the inspections the dashboard's Inspections tab lists. */
    fun dashboardInspectionNames(dashboard: DashboardActivity): List<String> = rowTexts(dashboardInspections(dashboard), R.id.tvProblemTitle)

    fun offline() = shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** The row [row] of [list] as laid out on screen (scrolled to when the list scrolls itself). */
    fun rowView(list: RecyclerView, row: Int): View {
        idle()
        list.scrollToPosition(row)
        idle()
        return list.findViewHolderForAdapterPosition(row)!!.itemView
    }

    /** Taps the view [viewId] of the row [row] of [list]. */
    fun clickInRow(list: RecyclerView, row: Int, viewId: Int) {
        rowView(list, row).findViewById<View>(viewId).let(AppHost::tap)
        idle()
    }

    /** The texts of the views [viewId] of the rows of [list], in list order. */
    fun rowTexts(list: RecyclerView, viewId: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { rowView(list, it).findViewById<android.widget.TextView>(viewId).text.toString() }

    /** Overview of 500001 → Kitchen → its first problem in [list], tapped on [viewId] (an unanswered one opens from its add-action icon). */
    fun openKitchenProblem(list: Int, viewId: Int, beforeTap: () -> Unit = {}): InspectionProblemDetailsActivity {
        val overview = openOverview(500001, beforeTap)
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.inspectionLocationRowView)
        val location = AppHost.followNext()!!
        idle()
        clickInRow(location.findViewById(list), 0, viewId)
        return (AppHost.followNext() as InspectionProblemDetailsActivity).also { idle() }
    }
}
