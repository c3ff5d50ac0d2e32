package com.eldevo.facilities.screens.inspection_redesign

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.R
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

    fun offline() = shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** Lays out [list] and clicks the view [viewId] of its row [row]. */
    fun clickInRow(list: RecyclerView, row: Int, viewId: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        list.getChildAt(row).findViewById<View>(viewId).let(AppHost::tap)
        idle()
    }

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
