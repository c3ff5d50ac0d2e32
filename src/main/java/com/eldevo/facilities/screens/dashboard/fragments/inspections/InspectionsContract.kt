/*
 * Sets the contract between the dashboard's inspections tab and its presenter. The presenter loads
 * and searches inspections, decides when the list is empty, tracks applied filters and sorting,
 * reports last sync, and assigns inspections to a user. The View renders the outcome as a list, an
 * empty state with a message type, counts, shimmer loading, alerts and sort or filter screens.
 * Assignment involves two presenter calls: assignInspectionsToThisUser, which gets an online flag
 * and an optional result callback, and updateInspectionAssignToUser, whose hasNativeUpdate flag
 * also appears in the View's assignment dialog.
 */
package com.eldevo.facilities.screens.dashboard.fragments.inspections

import android.content.Context
import com.eldevo.facilities.adapters.WorkOrdersFilterAdapter
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.EFConstants
import kotlin.Pair

interface InspectionsContract {

    interface View {
        fun setInspections(inspectionsList: ArrayList<ModelInspection>)
        /**
         * The message type lets one empty-state view show different texts for different reasons
         * the list is empty.
         */
        fun showInspectionsEmptyAndIcon(
            isShow: Boolean,
            listingMessageType: EFConstants.ListingMessageType
        )

        fun hideEmptyWorkOrderView()
        fun showInspectionsSortMenu(isShow: Boolean)
        fun showInspectionsFilterMenu(isShow: Boolean)
        fun showInspectionsList(isShow: Boolean)
        fun notifyDataChanged()
        /**
         * A single-row refresh by adapter position, such as after one inspection's assignee
         * changes, instead of redrawing the whole list.
         */
        fun notifyItemChanged(position: Int)
        fun showLoadingOnInspectionsCount(isLoading: Boolean)
        fun setInspectionCount(count: Int)
        /**
         * The last sync is given as a pair of a Long and an Int rather than as a single timestamp.
         */
        fun setLastSync(duration: Pair<Long, Int>)
        fun showNativeAlert(context: Context, message: String)
        fun showNativeAlertDialogForAssign(
            position: Int,
            hasNativeUpdate: Boolean,
            message: String,
            pickerItem: ModelAssignedToUser?,
            inspection: ModelInspection?
        )

        fun onFilterDeleted()
        /**
         * Takes property ids so that the reload covers only inspections for those properties.
         */
        fun refreshInspectionListFromDatabase(propertyIds: List<Int>)
        fun getDashboardSearchString(): String
        fun getStringById(id: Int): String
        fun setAppliedFiltersCount(count: Int)
        fun setAppliedFilters(filterList: java.util.ArrayList<WorkOrdersFilterAdapter.FilterModel>)
        fun setSortOptionToAdapter(sortOptions: EFSortBottomSheet.SortOptions)
        fun showSortBottomSheet(
            sortingFor: EFSortBottomSheet.SortingOptionsFor,
            sortOptions: EFSortBottomSheet.SortOptions
        )
        fun showFilterScreen()
    }

    interface Presenter {
        /**
         * The return type is nullable, so callers must handle null as well as an empty list.
         */
        fun onLoadInspections(): java.util.ArrayList<ModelInspection>?
        fun checkListEmpty(listingMessageType: EFConstants.ListingMessageType)
        fun setAppliedFiltersCount()
        fun areAnyFiltersApplied(): Boolean
        fun onFilterClick()
        fun getLastSync()
        fun deleteUserLocalPreferences()
        fun onLoadShimmerView(defaultRowCount: Int)
        /**
         * Position and inspection identify the row, while modelAssignToUser, inspection and
         * onAssignResult may each be null.
         */
        fun assignInspectionsToThisUser(
            position: Int, isOnline: Boolean,
            modelAssignToUser: ModelAssignedToUser?,
            inspection: ModelInspection?,
            onAssignResult: DashboardActivity.OnAssignResult?
        )

        fun updateInspectionAssignToUser(
            position: Int,
            hasNativeUpdate: Boolean,
            inspection: ModelInspection?,
            modelAssignToUser: ModelAssignedToUser?
        )

        /**
         * Removes the filter stored under one preference key; the View offers onFilterDeleted and
         * setAppliedFiltersCount to reflect such a change.
         */
        fun deleteFilter(userLocalPreferenceKeys: UserLocalPreferenceKeys)
        fun onDestroyScreen()
        /**
         * Takes the query text directly, while the View separately exposes
         * getDashboardSearchString for reading the shared dashboard search field.
         */
        fun searchMyTasks(searchString: String)
        fun clearListAndShowShimmerView()
        fun onSortingClick()
    }
}
