/*
 * Defines the two sides of the My Tasks dashboard screen. The View is what the presenter drives to
 * show or hide the list, empty state, sort and filter menus, counts, last-sync value and assign
 * dialogs. The Presenter is what the view calls for search, sort, filter, loading and assignment.
 * Tasks reach the view as a list of ModelMyTasks through setMyTasks, and single-row changes go
 * through notifyItemChanged with a list position. Assignment covers both inspections and work
 * orders: each has a request method taking a DashboardActivity.OnAssignResult listener and a
 * separate method that writes the new assignee to the database.
 */
package com.eldevo.facilities.screens.dashboard.fragments.mytasks

import android.content.Context
import com.eldevo.facilities.adapters.WorkOrdersFilterAdapter
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.EFConstants

interface MyTasksContract {

    interface View {

        fun getDashboardSearchString(): String

        fun notifyDataSetChanged()

        fun getStringById(stringId: Int): String

        fun notifyItemChanged(position: Int)

        fun showMyTasksList(isShow: Boolean)

        fun showMyTasksEmptyTextAndIcon(isShow: Boolean, listingMessageType: EFConstants.ListingMessageType)

        fun hideEmptyWorkOrderView()

        fun showMyTasksSortMenu(isVisible: Boolean)

        fun showMyTasksFilterMenu(isVisible: Boolean)

        fun onFilterDeleted()

        fun setMyTasks(myTasksList: ArrayList<ModelMyTasks>)

        fun showLoadingOnMyTasksCount(isLoading: Boolean)

        fun setMyTasksCount(count: Int)

        fun showFilterScreen()

        fun setLastSync(lastSync: Pair<Long, Int>)

        fun setAppliedFilters(appliedFilterList: java.util.ArrayList<WorkOrdersFilterAdapter.FilterModel>)

        fun showSortBottomSheet(sortingFor: EFSortBottomSheet.SortingOptionsFor, selectedSortOption: EFSortBottomSheet.SortOptions)

        fun setSortOptionToAdapter(selectedSortOption: EFSortBottomSheet.SortOptions)

        /**
         * Its position, hasNativeUpdate, pickerItem and model arguments are the same values that
         * updateInspectionAssignToUserInDatabase and updateWorkOrderAssignToUserInDatabase take,
         * and both model types are accepted as nullable in this one dialog.
         */
        fun showNativeAlertDialogForAssign(
            position: Int,
            hasNativeUpdate: Boolean,
            message: String,
            pickerItem: ModelAssignedToUser?,
            modelInspection: ModelInspection?,
            modelWorkOrder: ModelWorkOrder?
        )

        fun refreshMyTaskListFromDatabase(favouriteProperties: List<Int>)

        fun showNativeAlert(context: Context, errorMessage: String)

        fun showDataCleanAlert()

        fun setAppliedFiltersCount(size: Int)
    }

    interface Presenter {

        fun onDestroyScreen()

        fun searchMyTasks(query: String)

        fun onFilterClick()

        fun onSortingClick()

        fun clearListAndShowShimmerView()

        /**
         * Unlike most presenter methods, this returns its result to the caller as a
         * java.util.ArrayList instead of only pushing it through View callbacks.
         */
        fun onLoadMyTasks(): java.util.ArrayList<ModelMyTasks>

        fun deleteUserLocalPreferences()

        fun deleteFilter(currentAppliedFilter: UserLocalPreferenceKeys)

        fun getLastSync()

        fun setAppliedFiltersCount()

        fun areAnyFiltersApplied(): Boolean

        fun assignInspectionsToThisUser(
            position: Int,
            modelAssignToUser: ModelAssignedToUser?,
            modelInspection: ModelInspection?,
            listener: DashboardActivity.OnAssignResult?
        )

        fun updateInspectionAssignToUserInDatabase(
            position: Int,
            hasNativeUpdate: Boolean,
            modelInspection: ModelInspection?,
            modelAssignToUser: ModelAssignedToUser?
        )

        fun onLoadShimmerView(itemCount: Int)

        /**
         * Takes the same ListingMessageType that View.showMyTasksEmptyTextAndIcon accepts.
         */
        fun checkListEmpty(listingMessageType: EFConstants.ListingMessageType)

        fun assignWorkOrderToThisUser(
            position: Int,
            modelAssignToUser: ModelAssignedToUser?,
            modelWorkOrder: ModelWorkOrder?,
            listener: DashboardActivity.OnAssignResult?
        )

        fun updateWorkOrderAssignToUserInDatabase(
            position: Int,
            hasNativeUpdate: Boolean,
            modelWorkOrder: ModelWorkOrder?,
            modelAssignToUser: ModelAssignedToUser?
        )
    }
}
