package com.eldevo.facilities.ui

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.models.EFTime
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.screens.material.assetserialid.EFAssetSerialIdBottomSheet
import com.eldevo.facilities.screens.material.materiallocation.EFMaterialLocationsBottomSheet
import com.eldevo.facilities.screens.material.retireasset.EFRetireAssetBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFActionsListBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFMaintenaceActionBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFPassFailBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFPriorityListBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFPropertyBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFPropertyBuildingBottomFragmentDialog
import com.eldevo.facilities.ui.time_picker.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A sheet shown when its activity is recreated (rotation, process restore) is brought back by the
 * FragmentManager through its no-argument constructor, without its data or listener; it must not
 * crash the activity and must be gone afterwards.
 */
@RunWith(AppTestRunner::class)
class SheetsAfterRecreationTest {

    @Test
    fun sheetShownAtRecreationIsDismissedWithoutCrash() {
        val sheets: List<() -> DialogFragment> = listOf(
            { EFActionsListBottomSheet(listOf(ModelInspectionAction()), object : EFActionsListBottomSheet.ActionListListener {
                override fun onActionListChange(actionList: ArrayList<ModelInspectionAction>) {} }) },
            { EFPassFailBottomSheet(object : EFPassFailBottomSheet.OnActionSelectionListener {
                override fun onPassFailActionSelected(isPassSelected: Boolean) {} }) },
            { EFPropertyBottomSheet(arrayListOf(1), null) },
            { EFPropertyBuildingBottomFragmentDialog(arrayListOf(KeyValueModel(1, "A")), intArrayOf(1), null) },
            { TimePickerDialog("Time", false, EFTime(1, 5, true), object : TimePickerDialog.Callback {
                override fun onClick(time: EFTime, dialogFragment: DialogFragment) {} }) },
            { EFRetireAssetBottomSheet(1, 0) {} },
            { EFAssetSerialIdBottomSheet(1, 1) {} },
            { EFMaterialLocationsBottomSheet(1, 1) {} },
            { EFMaintenaceActionBottomSheet(listOf(MaintenanceAction()), object : EFMaintenaceActionBottomSheet.ActionListListener {
                override fun onActionSelected(action: MaintenanceAction) {} }) },
            { EFPriorityListBottomSheet(1, 0) {} },
            { EFNewAssignToBottomSheet(null, null, true, isFromFilter = true) },
        )
        val failures = sheets.mapNotNull { create ->
            val sheet = create()
            runCatching {
                val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
                val fm = host.get().supportFragmentManager
                // The building dialog is shown on the back stack, as its caller shows it.
                if (sheet is EFPropertyBuildingBottomFragmentDialog) sheet.show(fm.beginTransaction().addToBackStack(null), "sheet")
                else sheet.show(fm, "sheet")
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(sheet.dialog!!.isShowing)

                host.recreate()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(null, host.get().supportFragmentManager.findFragmentByTag("sheet"))
            }.exceptionOrNull()?.let { "${sheet.javaClass.simpleName}: $it" }
        }
        assertEquals(emptyList<String>(), failures)
    }
}
