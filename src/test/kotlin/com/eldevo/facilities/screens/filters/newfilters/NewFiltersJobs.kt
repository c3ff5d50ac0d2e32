package com.eldevo.facilities.screens.filters.newfilters

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowAt
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.fromLauncher
import com.eldevo.facilities.screens.dashboard.fragments.inspections.InspectionsFragment
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.filters.customcalendar.CustomCalendarActivity
import com.eldevo.facilities.screens.search.SearchActivity
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.toWellFormattedDate
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/**
 * Jobs J38-J43: the Work Orders tab's filter screen, opened from the tab and applied against the
 * stand-in. One test per class, as each class gets a fresh JVM (the app's database and sync state are singletons).
 */
@RunWith(AppTestRunner::class)
abstract class NewFiltersJobsBase {
    lateinit var server: StubServer
    lateinit var dashboard: DashboardActivity
    lateinit var filters: NewFiltersActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        AppHost.bootDevice()
        loginAndDownload(server)
        dashboard = fromLauncher()
        openTabFilters()
        filters = AppHost.followNext() as NewFiltersActivity
    }

    /** Opens the tab whose filters the test uses, then its Filter. */
    open fun openTabFilters() {
        tap(dashboard.findViewById(R.id.tvWorkOrder))
        waitFor("work orders") { rows().contains("Floor drain in the laundry room backs up") }
        tap(workOrdersTab().findViewById(R.id.tvFilter))
    }

    @After
    fun tearDown() = server.stop()

    fun workOrdersTab() = dashboard.supportFragmentManager.fragments.first { it is WorkOrdersFragment }.requireView()

    fun rows() = workOrdersTab().findViewById<RecyclerView>(R.id.rvWorkOrders).takeIf { it.visibility == View.VISIBLE }
        ?.let { rv -> rowTexts(rv, R.id.tvDescription).filter { it.isNotEmpty() } } ?: emptyList()

    /** A click past the app's double-tap guard (SingleClickListener). */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.let(AppHost::tap)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tapBordered(id: Int) = tap(filters.findViewById<View>(id).findViewById(R.id.rlBorderedBaseView))

    fun bordered(id: Int) = filters.findViewById<View>(id).findViewById<TextView>(R.id.tvBorderedViewText).text.toString()

    /** Every view under [root] with [id] whose text is [text]. */
    fun viewsWithText(root: View, id: Int, text: String): List<View> {
        if (root.id == id && (root as? TextView)?.text?.toString() == text) return listOf(root)
        return (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsWithText(g.getChildAt(it), id, text) } } ?: emptyList()
    }

    /** In the bottom sheet on top of [host], taps the row titled [title], then [doneId]. */
    fun pickInSheet(host: FragmentActivity, title: String, doneId: Int, rowId: Int = R.id.tvItemTitle) {
        waitFor("sheet") { host.supportFragmentManager.fragments.any { it.view?.findViewById<View>(doneId) != null } }
        val sheet = host.supportFragmentManager.fragments.last { it.view?.findViewById<View>(doneId) != null }.requireView()
        tap(rowWith(sheet.findViewById(R.id.rvSingleItemCheck), rowId, title))
        tap(sheet.findViewById(doneId))
    }

    /** In [list], the view with [id] showing [text], its row scrolled into view. */
    fun rowWith(list: RecyclerView, id: Int, text: String): View =
        (0 until list.adapter!!.itemCount).firstNotNullOf { i -> rowAt(list, i)?.let { viewsWithText(it, id, text).firstOrNull() } }

    /** Search, then back on the tab once the differential load with the filter is done; the tab lists [expected]. */
    fun applyAndReturn(expected: List<String>) {
        tap(filters.findViewById(R.id.btnSearch))
        waitFor("filtered load") { filters.isFinishing }
        AppHost.returnFromFinished()
        runCatching { waitFor("filtered list", 20000) { rows() == expected } }
        assertEquals(expected, rows())
    }

    fun saved(key: UserLocalPreferenceKeys) =
        UserLocalPreferencesDao.fetchAllUserPreferencesFor(getLoggedInUserId(), PreferenceForTab.WORK_ORDERS)[key]
}

class FilterByUnitJ38Test : NewFiltersJobsBase() {
    /** J38: a unit picked on the unit search screen filters the tab to that unit's work orders; the full list shows no "No result found". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j38_filterByUnit() {
        tap(filters.findViewById(R.id.etSearch))
        assertEquals(SearchActivity::class.java.name, AppHost.startedActivity())
        val search = AppHost.followNext() as SearchActivity
        val units = search.findViewById<RecyclerView>(R.id.rvSearch)
        AppHost.saveScreen(AppHost.onScreen(units), "J38-unit-picker")
        assertFalse(search.findViewById<View>(R.id.tvNoResultFound).isShown)
        val unit = (0 until units.adapter!!.itemCount).mapNotNull { rowAt(units, it)?.findViewById<TextView>(R.id.tvDataFirst)?.text?.toString() }
            .filter { it.contains("B-201") }.maxByOrNull { it.length }!! // the unit space, as on the work order
            .let { rowWith(units, R.id.tvDataFirst, it).parent as View }
        tap(unit.findViewById(R.id.layout_top))
        AppHost.returnFromFinished()
        assertTrue(filters.findViewById<TextView>(R.id.etSearch).text.contains("B-201"))
        applyAndReturn(listOf("Living room outlets dead after storm"))
    }
}

class FilterByDateJ39Test : NewFiltersJobsBase() {
    /** J39: date type (its sheet shows the types' labels) and a custom range chosen on the calendar screen come back to the filter screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j39_filterByDateTypeAndCustomRange() {
        assertEquals(filters.getString(R.string.select_date_type), bordered(R.id.tvDateRangeComponent)) // none chosen yet
        tapBordered(R.id.tvDateRangeComponent)
        waitFor("date type sheet") { filters.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.tvPositiveAction) != null } }
        val types = filters.supportFragmentManager.fragments.last { it.view != null }.requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        AppHost.saveScreen(types, "J39-date-type-sheet")
        assertEquals(listOf("Created", "Scheduled", "Due"), rowTexts(types, R.id.tvItemTitle))
        pickInSheet(filters, "Scheduled", R.id.tvPositiveAction)
        assertEquals("Scheduled", bordered(R.id.tvDateRangeComponent))
        tapBordered(R.id.tvTiming)
        pickInSheet(filters, filters.getString(R.string.custom_range), R.id.tvPositiveAction)
        assertEquals(View.VISIBLE, filters.findViewById<View>(R.id.dateLayout).visibility)
        tapBordered(R.id.tvStartDate)
        val calendar = AppHost.followNext() as CustomCalendarActivity
        assertEquals(DateTypeFilterOptions.SCHEDULED.value, calendar.intent.getIntExtra("DATE_TYPE_VALUE", -1))
        val grid = calendar.findViewById<View>(R.id.calenderView)
        tap(viewsWithText(grid, R.id.txtDay, "1").first())
        tap(viewsWithText(grid, R.id.txtDay, "2").first())
        tap(calendar.findViewById(R.id.btnDone))
        AppHost.returnFromFinished()
        val first = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val shown = first.toWellFormattedDate(TimeZone.getDefault().id, EFConstants.MMM_DD_YYYY)
        assertEquals(shown, bordered(R.id.tvStartDate))
        assertTrue(filters.findViewById<View>(R.id.btnSearch).isEnabled)
    }
}

class FilterByStatusJ40Test : NewFiltersJobsBase() {
    /** J40: the status chips filter the tab. */
    @Test
    fun j40_filterByStatusChip() {
        tap(rowWith(filters.findViewById(R.id.rvStatus), R.id.tvTitle, "In Progress").parent as View)
        applyAndReturn(listOf("Living room outlets dead after storm"))
        assertEquals("660002", saved(UserLocalPreferenceKeys.STATUS))
    }
}

class FilterByPropertyJ41Test : NewFiltersJobsBase() {
    /** J41: a property chosen on the property sheet filters the tab. */
    @Test
    fun j41_filterByProperty() {
        tap(filters.findViewById<View>(R.id.tvPropertiesComponent).findViewById(R.id.tvHint))
        pickInSheet(filters, "Cedar Point Townhomes", R.id.btnDone)
        applyAndReturn(listOf("Fridge is warm, freezer fine"))
        assertEquals("1002", saved(UserLocalPreferenceKeys.PROPERTY))
    }
}

class FilterByAssigneeJ42Test : NewFiltersJobsBase() {
    /** J42: an assignee chosen on the assign sheet filters the tab. */
    @Test
    fun j42_filterByAssignee() {
        tapBordered(R.id.tvAssignmentComponent)
        pickInSheet(filters, "Alex Kim", R.id.tvPositiveAction)
        assertEquals("Alex Kim", bordered(R.id.tvAssignmentComponent))
        applyAndReturn(listOf("Living room outlets dead after storm"))
    }
}

class FilterInspectionsByUnassignedAndUserJ42Test : NewFiltersJobsBase() {
    override fun openTabFilters() {
        tap(dashboard.findViewById(R.id.tvInspection))
        waitFor("inspections") { inspections().contains("Annual Unit Inspection") }
        // Unassigned (0) plus jsmith, as the earlier filter screen saved that choice; this screen keeps it
        UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.ASSIGNED_TO, PreferenceForTab.INSPECTIONS, "210101, 0")
        tap(inspectionsTab().findViewById(R.id.tvFilter))
    }

    private fun inspectionsTab() = dashboard.supportFragmentManager.fragments.first { it is InspectionsFragment }.requireView()
    private fun inspections() = rowTexts(inspectionsTab().findViewById(R.id.rvInspections), R.id.tvProblemTitle).filter { it.isNotEmpty() }

    /** J42 on Inspections: Unassigned plus a user, with a status chip, lists only that status (not jsmith's approved Move-Out). */
    @Test
    fun j42_unassignedPlusUserKeepsTheStatusFilter() {
        assertEquals(filters.getString(R.string.multiple_users), bordered(R.id.tvAssignmentComponent))
        tap(rowWith(filters.findViewById(R.id.rvStatus), R.id.tvTitle, "Not started").parent as View)
        tap(filters.findViewById(R.id.btnSearch))
        waitFor("filtered load") { filters.isFinishing }
        AppHost.returnFromFinished()
        runCatching { waitFor("filtered list", 20000) { inspections() == listOf("Move-In Inspection") } }
        assertEquals(listOf("Move-In Inspection"), inspections())
    }
}

class ApplyFiltersJ43Test : NewFiltersJobsBase() {
    /** J43: Search is enabled only with a filter; it saves it, reloads the tab from the stand-in with it and lists its rows. */
    @Test
    fun j43_applyTheFilters() {
        val search = filters.findViewById<View>(R.id.btnSearch)
        assertFalse(search.isEnabled)
        tap(filters.findViewById(R.id.rbReference))
        filters.findViewById<TextView>(R.id.etSearch).text = "1000004"
        assertTrue(search.isEnabled)
        val loads = server.store.requestsFor("getWorkOrders").size
        applyAndReturn(listOf("Floor drain in the laundry room backs up"))
        assertEquals("1000004", saved(UserLocalPreferenceKeys.REFERENCE_NUMBER))
        val sent = server.store.requestsFor("getWorkOrders").drop(loads)
        assertTrue(sent.isNotEmpty() && sent.all { it.body.toString().contains("1000004") })
        assertEquals(Activity.RESULT_OK, shadowOf(filters).resultCode)
    }
}

class FilterByBuildingJ41Test : NewFiltersJobsBase() {
    /** J41: a building chosen on the building sheet filters the tab (the list's query takes the saved buildings); no search field for a few buildings. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j41_filterByBuilding() {
        tap(filters.findViewById<View>(R.id.tvBuildingComponent).findViewById(R.id.tvHint))
        waitFor("building sheet") { filters.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.btnDone) != null } }
        val sheet = filters.supportFragmentManager.fragments.last { it.view?.findViewById<View>(R.id.btnDone) != null }.requireView()
        AppHost.saveScreen(sheet, "J41-building-sheet")
        assertFalse(sheet.findViewById<View>(R.id.etSearch).isShown)
        pickInSheet(filters, "Building B", R.id.btnDone)
        applyAndReturn(listOf("Living room outlets dead after storm"))
    }
}

class FilterInspectionsByPropertyWithoutAccessJ43Test : NewFiltersJobsBase() {
    override fun openTabFilters() {
        tap(dashboard.findViewById(R.id.tvInspection))
        waitFor("inspections") { rowTexts(inspections(), R.id.tvProblemTitle).contains("Annual Unit Inspection") }
        tap(inspectionsTab().findViewById(R.id.tvFilter))
    }

    private fun inspectionsTab() = dashboard.supportFragmentManager.fragments.first { it is InspectionsFragment }.requireView()
    private fun inspections() = inspectionsTab().findViewById<RecyclerView>(R.id.rvInspections)

    /** J43 on Inspections: a property where jsmith has no inspection access still ends the load; the tab lists none. */
    @Test
    fun j43_inspectionsOfAPropertyWithoutInspectionAccess() {
        tap(filters.findViewById<View>(R.id.tvPropertiesComponent).findViewById(R.id.tvHint))
        pickInSheet(filters, "Cedar Point Townhomes", R.id.btnDone)
        tap(filters.findViewById(R.id.btnSearch))
        waitFor("filtered load") { filters.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(filters).resultCode)
        AppHost.returnFromFinished()
        waitFor("filtered list") { inspectionsTab().findViewById<View>(R.id.rlEmptyInspections).isShown }
        assertFalse(inspections().isShown) // none of 1002's inspections are jsmith's to see
        AppHost.onScreen(inspectionsTab().findViewById(R.id.tvNoCurrentInspections))
        assertEquals("1002", UserLocalPreferencesDao.fetchAllUserPreferencesFor(getLoggedInUserId(), PreferenceForTab.INSPECTIONS)[UserLocalPreferenceKeys.PROPERTY])
    }
}
