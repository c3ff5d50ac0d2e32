/*
 * Builds the list of date-type options for a filter screen and hands it to a single-item selection
 * bottom sheet. All of the work happens in init: the tab, the property settings for due and
 * response times, the inspection-module permission and the complete/cancel flag decide which rows
 * appear, and the default option is then marked selected. The list, title, button text and
 * isFromFilter travel to the sheet in its arguments bundle. When the user confirms, the chosen
 * row's title is matched back to an enum option and passed to dateTypeCompletionListener. Callers
 * set that listener and then call show.
 */
package com.eldevo.facilities.ui.sort_filter

import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.isHavingInspectionModulePermission
import com.eldevo.facilities.utils.isSettingEnabled
import com.eldevo.facilities.utils.toDateTypeFilterOptionsTitle

/**
 * Rows are built only once, during construction, so changing propertyIds afterwards does not
 * change the rows shown.
 */
class EFDateTypeFilterBottomSheet(
    preferenceForTab: PreferenceForTab,
    defaultDateTypeOptions: DateTypeFilterOptions? = null,
    var propertyIds: IntArray = getCurrentPropertiesFromPrefs(),
    isFromFilter:Boolean = false,
    isFilterDataTypeCompleteOrCancelSelected:Boolean = false,
) {

    private var isDuePermissionAvailable = false
    /**
     * This stays false for INSPECTIONS and NONE, and for MY_TASKS when the inspection-module
     * permission is present.
     */
    private var isRespondPermissionAvailable = false
    /**
     * If this is null when the user confirms, the selection is dropped without notice.
     */
    var dateTypeCompletionListener: DateTypeCompletionListener? = null

    private val bottomSheet: EFSingleItemSelectionListBottomSheet

    init {
        val list = ArrayList<EFSingleItemSelectionListBottomSheet.RowItem>()

        // This is checked for every tab, NONE included, so NONE with due time enabled produces a
        // sheet whose only row is Due By.
        isDuePermissionAvailable = isSettingEnabled(propertyIds,
            PropertyPreference.ENABLE_DUE_TIME)

        when(preferenceForTab){
            PreferenceForTab.MY_TASKS -> {
                list.add(
                    EFSingleItemSelectionListBottomSheet.RowItem(
                        DateTypeFilterOptions.CREATED.value.toDateTypeFilterOptionsTitle()
                    )
                )
                list.add(
                    EFSingleItemSelectionListBottomSheet.RowItem(
                        DateTypeFilterOptions.SCHEDULED.value.toDateTypeFilterOptionsTitle()
                    )
                )
                // In My Tasks, the Respond By and Completed rows are offered only when the
                // inspection-module permission is absent.
                if(!isHavingInspectionModulePermission()){
                    isRespondPermissionAvailable = isSettingEnabled(propertyIds,
                        PropertyPreference.ENABLE_RESPONSE_TIME)

                    if(isRespondPermissionAvailable){
                        list.add(
                            EFSingleItemSelectionListBottomSheet.RowItem(
                                DateTypeFilterOptions.RESPOND_BY.value.toDateTypeFilterOptionsTitle()
                            )
                        )
                    }

                    // Completed is offered only when the caller reports that a complete or cancel
                    // status filter is active.
                    if (isFilterDataTypeCompleteOrCancelSelected){
                        list.add(
                            EFSingleItemSelectionListBottomSheet.RowItem(
                                DateTypeFilterOptions.COMPLETED.value.toDateTypeFilterOptionsTitle()
                            )
                        )
                    }
                }
            }
            PreferenceForTab.WORK_ORDERS -> {
                list.add(
                    EFSingleItemSelectionListBottomSheet.RowItem(
                        DateTypeFilterOptions.CREATED.value.toDateTypeFilterOptionsTitle()
                    )
                )
                list.add(
                    EFSingleItemSelectionListBottomSheet.RowItem(
                        DateTypeFilterOptions.SCHEDULED.value.toDateTypeFilterOptionsTitle()
                    )
                )
                isRespondPermissionAvailable = isSettingEnabled(propertyIds,
                    PropertyPreference.ENABLE_RESPONSE_TIME)

                if(isRespondPermissionAvailable){
                    list.add(
                        EFSingleItemSelectionListBottomSheet.RowItem(
                            DateTypeFilterOptions.RESPOND_BY.value.toDateTypeFilterOptionsTitle()
                        )
                    )
                }

                if (isFilterDataTypeCompleteOrCancelSelected){
                    list.add(
                        EFSingleItemSelectionListBottomSheet.RowItem(
                            DateTypeFilterOptions.COMPLETED.value.toDateTypeFilterOptionsTitle()
                        )
                    )
                }

            }
            PreferenceForTab.INSPECTIONS -> {
                list.add(
                    EFSingleItemSelectionListBottomSheet.RowItem(
                        DateTypeFilterOptions.CREATED.value.toDateTypeFilterOptionsTitle()
                    )
                )
                list.add(
                    EFSingleItemSelectionListBottomSheet.RowItem(
                        DateTypeFilterOptions.SCHEDULED.value.toDateTypeFilterOptionsTitle()
                    )
                )
            }
            PreferenceForTab.NONE -> {}
        }

        // Due By is always appended after the tab rows. For example, Work Orders with both
        // settings enabled and the flag set gives Created, Scheduled, Respond By, Completed, Due
        // By.
        if(isDuePermissionAvailable){
            list.add(
                EFSingleItemSelectionListBottomSheet.RowItem(
                    DateTypeFilterOptions.DUE_BY.value.toDateTypeFilterOptionsTitle()
                )
            )
        }

        // Preselection compares titles. If the default option was not added (for example COMPLETED
        // while the flag is false), no row starts selected.
        if(defaultDateTypeOptions != null){
            list.forEach {
                if(it.title == defaultDateTypeOptions.value.toDateTypeFilterOptionsTitle()){
                    it.isSelected = true
                }
            }
        }

        bottomSheet = EFSingleItemSelectionListBottomSheet()
        val bundle = Bundle()
        // Strings come from the current activity context. These bundle keys are the names under
        // which the sheet receives its arguments.
        bundle.putString("title",EFApplication.currentActivityContext.getString(R.string.date_type))
        bundle.putString("buttonText", EFApplication.currentActivityContext.getString(R.string.done_caps))
        bundle.putParcelableArrayList("list", list)
        bundle.putBoolean("isFromFilter", isFromFilter)
        bottomSheet.arguments = bundle
        bottomSheet.onPositiveClickListener = (object : EFSingleItemSelectionListBottomSheet.OnPositiveClickListener {
            override fun onClick(rowItem: EFSingleItemSelectionListBottomSheet.RowItem) {
                // Every option is scanned, and each one whose title equals the row's title is
                // reported. Distinct titles therefore give exactly one callback.
                DateTypeFilterOptions.values().forEach {
                    if (it.value.toDateTypeFilterOptionsTitle() == rowItem.title) {
                        dateTypeCompletionListener?.onSelected(it)
                    }
                }
            }
        })
    }

    /**
     * The fixed tag identifies this sheet within the given FragmentManager.
     */
    fun show(fragmentManager: FragmentManager){
        bottomSheet.show(
            fragmentManager,
            "DateTypeBottomSheet"
        )
    }

    interface DateTypeCompletionListener {
        fun onSelected(dateTypeFilterOptions: DateTypeFilterOptions)
    }

    /**
     * The int values are distinct, so fromInt resolves to at most one constant.
     */
    enum class DateTypeFilterOptions(val value:Int) {
        CREATED(10),
        SCHEDULED(20),
        RESPOND_BY(30),
        DUE_BY(40),
        COMPLETED(50)
        ;
        /**
         * The key sent to the server. Rows show it title-cased (toDateTypeFilterOptionsTitle), and
         * that label matches rows back to options for preselection and the callback together.
         */
        val dateTypeFilterOptionsText: String
            get() {
                // The when is exhaustive over all five constants, so adding a constant requires a
                // new key here.
                return when (this) {
                    CREATED -> MAINTENANCE_FILTER_DATE_TYPE_CREATED
                    SCHEDULED -> MAINTENANCE_FILTER_DATE_TYPE_SCHEDULED
                    RESPOND_BY -> MAINTENANCE_FILTER_DATE_TYPE_RESPOND
                    DUE_BY -> MAINTENANCE_FILTER_DATE_TYPE_DUE
                    COMPLETED -> MAINTENANCE_FILTER_DATE_TYPE_COMPLETED
                }
            }

        companion object {
            /**
             * first throws NoSuchElementException when nothing matches: fromInt(30) gives
             * RESPOND_BY, while fromInt(35) throws.
             */
            fun fromInt(value: Int): DateTypeFilterOptions = DateTypeFilterOptions.values().first { it.value == value }
        }
    }
}
