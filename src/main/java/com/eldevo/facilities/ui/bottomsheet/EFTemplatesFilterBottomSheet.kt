/*
 * Wraps the shared multi-select list sheet so the user can pick maintenance templates for a set of
 * properties, and hands back the chosen templates as model objects. The constructor loads
 * templates, drops duplicate ids, sorts them by name ignoring case, and builds row items with the
 * caller's preselection. It then puts those rows into the sheet's arguments. The click callback
 * maps the returned rows back to templates by id, so templateSelectionListener must be set before
 * the user confirms.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.picklist.MaintenanceTemplates
import com.eldevo.facilities.models.workorder.picklist.WorkOrderTemplateDao
import com.eldevo.facilities.ui.sort_filter.EFSingleItemSelectionListBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSingleItemSelectionListBottomSheet.RowItem
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs

class EFTemplatesFilterBottomSheet(
    var propertyIds: IntArray = getCurrentPropertiesFromPrefs(),
    var selectedTemplates: ArrayList<Pair<Int, String>> = arrayListOf(),
    isFromFilter: Boolean = true
) {
    private val bottomSheet = EFSingleItemSelectionListBottomSheet()

    /**
     * Runs before the init block, because Kotlin runs property initializers and init blocks in
     * declaration order, and init reads this list.
     */
    var templates: List<MaintenanceTemplates>? = WorkOrderTemplateDao.fetchAllTemplatesFor(propertyIds)?.distinctBy { it.maintenanceTemplateId }?.sortedBy { it.templateName.toLowerCase() }
    var templateSelectionListener: TemplatesSelectionListener? = null

    init {
        val list = arrayListOf<RowItem>()
        templates?.forEach {
            list.add(RowItem(it.templateName, id = it.maintenanceTemplateId).apply {
                // A row starts selected only when both its id and its title match a pair in
                // selectedTemplates. A template whose name changed but whose id did not is not
                // preselected.
                isSelected = selectedTemplates.any { it == (this.id.toInt() to this.title) }
            })
        }

        val bundle = Bundle()
        // Strings come from the current activity context, so one must be available when this
        // object is built.
        bundle.putString("title", EFApplication.currentActivityContext.getString(R.string.template))
        bundle.putString("buttonText", EFApplication.currentActivityContext.getString(R.string.done_caps))
        bundle.putParcelableArrayList("list", list)
        bundle.putBoolean("isFromFilter", isFromFilter)
        bundle.putBoolean("isMutliSelection", true)
        bottomSheet.arguments = bundle
        bottomSheet.onMultiClickListener = object : EFSingleItemSelectionListBottomSheet.OnMutliClickListener {
            override fun onMultiClick(rowItem: List<RowItem>?) {
                val templateList = arrayListOf<MaintenanceTemplates>()
                // Results follow the name-sorted template order, not the order of the returned
                // rows. Rows whose id matches no template are dropped. A null list still sends an
                // empty result to the listener.
                templates?.forEach { template ->
                    rowItem?.forEach {
                        if (template.maintenanceTemplateId == it.id)
                            templateList.add(template)
                    }
                }
                templateSelectionListener?.onSelected(templateList)
            }

        }
       }

    fun show(fragmentManager: FragmentManager) {
        bottomSheet.show(fragmentManager, "DateTypeBottomSheet")
    }

    interface TemplatesSelectionListener {
        fun onSelected(maintenanceTemplates: List<MaintenanceTemplates>)
    }
}
