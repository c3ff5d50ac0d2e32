/*
 * Handles a click through onSingleClick by opening the building picker dialog. The dialog gets the
 * buildings already chosen in the filter and the view model's base property. The buildings picked
 * there are saved to the view model, and then the activity redraws its building field.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.bottomsheet.EFPropertyBuildingBottomFragmentDialog
import com.eldevo.facilities.utils.SingleClickListener

class BuildingSelectionClickListener(private val activity: NewFiltersActivity) :
    SingleClickListener() {
    override fun onSingleClick(v: View) {
        val baseProparty = activity.viewModel.getBaseProparty()
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // Any dialog still registered under the same tag is removed in the same transaction, so a
        // repeated click leaves only one picker attached.
        val fragment = fm.findFragmentByTag("EFPropertyBuildingBottom")
        if (fragment != null) {
            ft.remove(fragment)
        }
        // Because the transaction is on the back stack, popping it reverses both the removal and
        // the new dialog's addition.
        ft.addToBackStack(null)
        EFPropertyBuildingBottomFragmentDialog(
            activity.viewModel.getSelectedBuildingsFromFilter(),
            baseProparty,
            object : EFPropertyBuildingBottomFragmentDialog.OnBuildingSelectionListener {

                override fun onBuildingSelected(selectedBuildingIdList: ArrayList<KeyValueModel>) {
                    activity.viewModel.setBuildingIds(selectedBuildingIdList)
                    activity.setBuilding()
                }
            }).show(ft, "EFPropertyBuildingBottom")
    }
}
