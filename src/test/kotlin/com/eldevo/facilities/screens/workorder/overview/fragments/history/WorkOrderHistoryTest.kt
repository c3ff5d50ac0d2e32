/*
 * Opens work order 1000001 on a new StubServer and taps the third tab. It then checks that the
 * history list shows the event descriptions newest first and that the no-history text is GONE.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.history

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.click
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.openWorkOrder
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/** J83: the history log on the overview's third tab. */
@RunWith(AppTestRunner::class)
class WorkOrderHistoryTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = StubServer.start() }

    @After
    fun tearDown() = server.stop()

    /** J83: work order 1000001's events, newest first. */
    @Test
    fun showsTheHistoryLogNewestFirst() {
        val overview = openWorkOrder(server, 1000001)
        click(overview.findViewById(R.id.tvThirdTab))
        // The fragment is looked up by the THIRD_FRAGMENT tag after the tap; the !! fails if it
        // was never attached.
        val tab = overview.supportFragmentManager.findFragmentByTag(WorkOrderOverViewActivity.THIRD_FRAGMENT)!!.requireView()
        // List equality checks the order as well as the contents, so a reversed or extra event
        // fails.
        assertEquals(listOf("Labor 01:00", "Assigned to Jordan Smith", "Work order opened"),
            rowTexts(tab.findViewById<RecyclerView>(R.id.rvWorkOrderHistory), R.id.tvHistoryEventDescription))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tvNoHistoryData).visibility)
    }
}
