package com.eldevo.facilities.screens.inspection_redesign

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.R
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

    /** The overview as a list row opens it (J84). */
    fun openOverview(id: Int): NewInspectionOverViewActivity =
        AppHost.launch(NewInspectionOverViewActivity::class.java,
            Intent(AppHost.app, NewInspectionOverViewActivity::class.java).putExtra("inspectionId", id)).also { idle() }

    /** The dashboard's Inspections tab, once its list has loaded. */
    fun dashboardInspections(): RecyclerView {
        val dashboard = AppHost.launch(DashboardActivity::class.java)
        dashboard.findViewById<View>(R.id.tvInspection).let(AppHost::tap)
        val tab = dashboard.supportFragmentManager.fragments.first { it is InspectionsFragment }.requireView()
        return tab.findViewById<RecyclerView>(R.id.rvInspections).also { list ->
            DashboardTestSupport.waitFor("inspections list") { (list.adapter?.itemCount ?: 0) > 0 && rowView(list, 0).findViewById<TextView>(R.id.tvProblemTitle).text.isNotEmpty() }
        }
    }

    /** The names of the inspections the dashboard's Inspections tab lists. */
    fun dashboardInspectionNames(): List<String> = rowTexts(dashboardInspections(), R.id.tvProblemTitle)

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
    fun openKitchenProblem(list: Int, viewId: Int): InspectionProblemDetailsActivity {
        val overview = openOverview(500001)
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.inspectionLocationRowView)
        val location = AppHost.followNext()!!
        idle()
        clickInRow(location.findViewById(list), 0, viewId)
        return (AppHost.followNext() as InspectionProblemDetailsActivity).also { idle() }
    }
}
