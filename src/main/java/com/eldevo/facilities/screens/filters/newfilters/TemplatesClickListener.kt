/*
 * Opens the templates filter bottom sheet with the view model's base property and the templates
 * already selected. The templates picked there are turned into id and name pairs and stored in the
 * view model, and then the activity refreshes its templates field.
 */
package com.eldevo.facilities.screens.filters.newfilters

import com.eldevo.facilities.models.workorder.picklist.MaintenanceTemplates
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.bottomsheet.EFTemplatesFilterBottomSheet

class TemplatesClickListener(private val activity: NewFiltersActivity) :
    EFBorderedTextView.OnBorderedTextViewClickListener {

    override fun onBorderedTextViewClickListener() {
        val baseProparty = activity.viewModel.getBaseProparty()
        val bottomSheet = EFTemplatesFilterBottomSheet(
            baseProparty,
            activity.viewModel.getSelectedTemplates(),
            true
        )
        bottomSheet.templateSelectionListener = object :
            EFTemplatesFilterBottomSheet.TemplatesSelectionListener {
            override fun onSelected(maintenanceTemplates: List<MaintenanceTemplates>) {
                val list = ArrayList<Pair<Int, String>>()
                // Each template becomes a Pair of its id as an Int and its name, in list order. An
                // empty selection stores an empty list.
                maintenanceTemplates.forEach {
                    list.add(Pair(it.maintenanceTemplateId.toInt(), it.templateName))
                }
                activity.viewModel.setTemplatesId(list)
                activity.setTemplates()
            }
        }
        bottomSheet.show(activity.supportFragmentManager)
    }
}
