/*
 * Tests adding and editing the materials of work order 1000001 from its overview screen, against a
 * StubServer. setUp signs in, opens the overview and waits until its task details fragment lists
 * materials. Each test then opens AddEditMaterialActivity from the overview, picks an item through
 * SearchMaterialActivity or the form's bottom sheets, saves and confirms the alert. saveAndConfirm
 * returns to the overview and waits for its list to reload, after which the tests check both the
 * server's store and the rows shown. The helpers find views by resource id and idle the main
 * looper around reads and taps so pending layout and guards settle.
 */
package com.eldevo.facilities.screens.material

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.material.addeditmaterial.AddEditMaterialActivity
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.TaskDetailsFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** J73-J75: materials of a work order, from its overview's material section (stand-in). */
@RunWith(AppTestRunner::class)
class MaterialJobsTest {
    private lateinit var server: StubServer
    /**
     * Set in setUp and shared by every helper that reads the material list.
     */
    private lateinit var overview: WorkOrderOverViewActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        WorkOrderOverviewSupport.signIn(server)
        overview = WorkOrderOverviewSupport.open(1000001)
        // The edit test taps the first overview row, so setUp waits until at least one material is
        // listed.
        waitFor("materials") { materialRows().isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guards

    private fun materialRows(): List<String> {
        // Returns empty while the fragment or its view is not there yet, so waitFor can poll this
        // before the screen is built.
        val fragment = overview.supportFragmentManager.fragments.firstOrNull { it is TaskDetailsFragment }?.view ?: return emptyList()
        val rv = fragment.findViewById<RecyclerView>(R.id.rvMaterials) ?: return emptyList()
        idle()
        // Only rows laid out as children of the RecyclerView are read, not every item of the
        // adapter.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.txtMaterialName).text.toString() }
    }

    /**
     * Reads a bordered field's inner text view, which also shows the required-field message.
     */
    private fun fieldText(activity: Activity, id: Int) =
        activity.findViewById<View>(id).findViewById<TextView>(R.id.tvBorderedViewText).text.toString()

    private fun tapField(activity: Activity, id: Int) {
        idle()
        // The tap goes to the bordered base view inside the field; idling before and after lets
        // the guard pass and the screen or sheet it opens appear.
        activity.findViewById<View>(id).findViewById<View>(R.id.rlBorderedBaseView).let(AppHost::tap)
        idle()
    }

    private fun openForm(material: String? = null, open: () -> Unit): AddEditMaterialActivity {
        open()
        val form = AppHost.followNext() as AddEditMaterialActivity
        // With no material given, the form is ready when the field shows the select-material hint;
        // in edit mode, when it shows that material's name.
        waitFor("the pick list") { fieldText(form, R.id.tv_material) == (material ?: form.getString(R.string.select_material)) }
        return form
    }

    private fun openSearch(form: AddEditMaterialActivity): SearchMaterialActivity {
        tapField(form, R.id.tv_material)
        return AppHost.followNext() as SearchMaterialActivity
    }

    private fun searchRows(search: SearchMaterialActivity): List<String> {
        val rv = search.findViewById<RecyclerView>(R.id.rcvMaterials)
        idle()
        return (0 until rv.childCount).map {
            val row = rv.getChildAt(it)
            (row.findViewById<TextView>(R.id.tvMaterialHeader) ?: row.findViewById(R.id.tvMaterialContent)).text.toString()
        }
    }

    private fun typeQuantity(form: AddEditMaterialActivity, quantity: String) {
        val rv = form.findViewById<RecyclerView>(R.id.rcv_quantity)
        idle()
        // Only the first quantity row is filled.
        rv.getChildAt(0).findViewById<View>(R.id.edQuantity).findViewById<EditText>(R.id.editText).setText(quantity)
    }

    private fun saveAndConfirm(form: AddEditMaterialActivity, message: String) {
        AppHost.click(form, R.id.btn_save)
        waitFor("'$message'") { AppHost.alertMessage() == message }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        AppHost.returnFromFinished()
        // The overview counts as reloaded when two rows are listed (after an add) or a row shows
        // (5) (after the edit).
        waitFor("the overview reloaded") { materialRows().size == 2 || materialRows().any { "(5)" in it } }
    }

    /** J75: the catalogue lists the property's items by category, and the search narrows it. */
    @Test
    fun searchNarrowsTheCatalogue() {
        val form = openForm { overview.findViewById<View>(R.id.btnAddMaterials).let(AppHost::tap) }
        val search = openSearch(form)
        waitFor("the catalogue") { searchRows(search).isNotEmpty() }
        // Each category header comes before its items: Plumbing Supplies with two items, then
        // Safety with one.
        assertEquals(listOf("Plumbing Supplies", "Faucet washer kit", "Drain cleaning service", "Safety", "Smoke detector"), searchRows(search))
        search.findViewById<EditText>(R.id.etSearch).setText("smoke")
        // Searching for smoke keeps the matching item together with its header.
        assertEquals(listOf("Safety", "Smoke detector"), searchRows(search))
    }

    /** J73: saving without an item gets the required-field message; an inventory item with its quantity reaches the server and the overview. */
    @Test
    fun addedMaterialReachesTheServerAndTheOverview() {
        val form = openForm { overview.findViewById<View>(R.id.btnAddMaterials).let(AppHost::tap) }
        AppHost.click(form, R.id.btn_save)
        // Saving with no item picked writes the required-field message into the material field and
        // keeps the form open.
        assertEquals(form.getString(R.string.required_field), fieldText(form, R.id.tv_material))
        val search = openSearch(form)
        waitFor("the catalogue") { searchRows(search).isNotEmpty() }
        // Row 1 is Faucet washer kit, the first item under its header; tapping it returns to the
        // form with the item and its location filled in.
        search.findViewById<RecyclerView>(R.id.rcvMaterials).getChildAt(1).findViewById<View>(R.id.apCodeParent).let(AppHost::tap)
        AppHost.returnFromFinished()
        assertEquals("Faucet washer kit", fieldText(form, R.id.tv_material))
        assertEquals("Maintenance Shop (24)", fieldText(form, R.id.tv_location))
        typeQuantity(form, "3")
        saveAndConfirm(form, "Material added")
        // Using 3 of the 24 shown at the location leaves 24 - 3 = 21 on hand on the server.
        assertEquals("21", server.store.assets.first().get("quantityOnHand").asString)
        // The existing row of 2 and the new row of 3 are both listed; sorting makes their order
        // irrelevant.
        assertEquals(listOf("Faucet washer kit (2)", "Faucet washer kit (3)"), materialRows().sorted())
    }

    /** J73, a fixed asset: its serial id and the unit's installed asset to retire, picked from their sheets, reach the server. */
    @Test
    fun fixedAssetWithSerialIdAndRetiredAssetReachesTheServer() {
        // An installed asset whose ap code the property lacks is left out, not a crash.
        server.store.fixedAssets += server.store.fixedAssets[1].deepCopy().apply { addProperty("assetId", 692003); addProperty("apCodeId", 689999); server.store.touch(this) }
        val form = openForm { overview.findViewById<View>(R.id.btnAddMaterials).let(AppHost::tap) }
        val search = openSearch(form)
        waitFor("the catalogue") { searchRows(search).isNotEmpty() }
        // Counting headers as rows, row 4 is Smoke detector, the item under Safety.
        search.findViewById<RecyclerView>(R.id.rcvMaterials).getChildAt(4).findViewById<View>(R.id.apCodeParent).let(AppHost::tap)
        AppHost.returnFromFinished()
        assertEquals("Smoke detector", fieldText(form, R.id.tv_material))
        // Serial sheet row 0 holds SD-2024-0001, and row 1 of the retire sheet picks the installed
        // asset to retire.
        pickFromSheet(form, R.id.tv_asset_serial_or_id, 0)
        assertEquals("SD-2024-0001", fieldText(form, R.id.tv_asset_serial_or_id))
        pickFromSheet(form, R.id.tv_retire_asset, 1)
        saveAndConfirm(form, "Material added")
        val fixed = server.store.fixedAssets.associateBy { it.get("assetId").asInt }
        // The asset picked by serial, 692001, must now be unavailable, and the retired one,
        // 692002, must carry a positive retired date.
        assertEquals(false, fixed.getValue(692001).get("isAssetAvailable").asBoolean)
        assertTrue(fixed.getValue(692002).get("retiredOnDate").asLong > 0)
    }

    private fun pickFromSheet(form: AddEditMaterialActivity, field: Int, row: Int) {
        tapField(form, field)
        // The sheet is taken as the last fragment added to the form, and its rcv_serialIds list
        // serves both the serial and the retire fields.
        val rv = form.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.rcv_serialIds)
        idle()
        rv.getChildAt(row).findViewById<View>(R.id.serialIdParent).let(AppHost::tap)
        idle()
    }

    /** J74: a material's edit icon opens the form on it; the changed quantity reaches the server and the overview. */
    @Test
    fun editedMaterialReachesTheServerAndTheOverview() {
        val form = openForm("Faucet washer kit") {
            val rv = overview.findViewById<RecyclerView>(R.id.rvMaterials)
            // The edit icon of the first overview row opens the form on Faucet washer kit.
            rv.getChildAt(0).findViewById<View>(R.id.ivEdit).let(AppHost::tap)
        }
        assertEquals("Faucet washer kit", fieldText(form, R.id.tv_material))
        typeQuantity(form, "5")
        saveAndConfirm(form, "Material updated")
        // The edited material is looked up on the server by its id rather than by position.
        assertEquals("5", server.store.materials.first { it.get("materialId").asInt == 340001 }.get("quantity").asString)
        assertEquals(listOf("Faucet washer kit (5)"), materialRows())
    }
}
