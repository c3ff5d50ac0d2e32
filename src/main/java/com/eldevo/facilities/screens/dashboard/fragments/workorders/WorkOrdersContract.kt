/*
 * Defines the View and Presenter pair for the work-orders dashboard screen, which has the same
 * shape as the My Tasks contract but handles only ModelWorkOrder items. The presenter is called
 * for search, sorting, filtering, shimmer loading and assignment. It reports back through View
 * methods that swap between list and empty state, set counts, applied filters and last sync, and
 * refresh rows by position. Assigning a work order is split into a request that takes a
 * DashboardActivity.OnAssignResult listener and a separate database update.
 */
package com.eldevo.facilities.screens.dashboard.fragments.workorders

import android.content.Context
import com.eldevo.facilities.adapters.WorkOrdersFilterAdapter
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.EFConstants

interface WorkOrdersContract {

    interface View {

        fun getDashboardSearchString(): String

        fun showWorkOrdersList(isShow: Boolean)

        fun showWorkOrdersEmptyAndIcon(isShow: Boolean, listingMessageType: EFConstants.ListingMessageType)

        fun hideEmptyWorkOrderView()

        fun showWorkOrderSortMenu(isVisible: Boolean)

        fun showWorkOrderFilterMenu(isVisible: Boolean)

        fun setWorkOrders(workOrdersList: ArrayList<ModelWorkOrder>)

        fun notifyDataSetChanged()

        fun getStringById(stringId: Int): String

        fun notifyItemChanged(position: Int)

        fun showSortBottomSheet(sortingFor: EFSortBottomSheet.SortingOptionsFor, selectedSortOption: EFSortBottomSheet.SortOptions)

        fun setSortingOptionToAdapter(selectedSortOption: EFSortBottomSheet.SortOptions)

        fun showFilterScreen()

        fun showLoadingOnWorkOrdersCount(isLoading: Boolean)

        fun setWorkOrdersCount(count: Int)

        fun setAppliedFilters(appliedFilterList: ArrayList<WorkOrdersFilterAdapter.FilterModel>)

        /**
         * The position, hasNativeUpdate flag, picker item and work order match the arguments of
         * Presenter.updateWorkOrderAssignToUserInDatabase.
         */
        fun showNativeAlertDialogForAssign(position: Int, hasNativeUpdate: Boolean,
                                           message: String, pickerItem: ModelAssignedToUser?,
                                           modelWorkOrder: ModelWorkOrder?)

        fun onFilterDeleted()

        fun setLastSync(lastSync: Pair<Long, Int>)

        fun refreshWorkOrderListFromDatabase(favouriteProperties: List<Int>)

        fun showDataCleanAlert()

        fun showNativeAlert(context: Context, errorMessage: String)

        fun setAppliedFiltersCount(size: Int)
    }

    interface Presenter {

        fun onDestroyScreen()

        fun searchMyTasks(query: String)

        /**
         * Returns the loaded work orders to the caller; View.setWorkOrders receives a list of the
         * same type.
         */
        fun onLoadWorkOrders(): ArrayList<ModelWorkOrder>

        fun onLoadShimmerView(itemCount: Int)

        fun onSortingClick()

        fun onFilterClick()

        fun clearListAndShowShimmerView()

        fun getLastSync()

        fun deleteFilter(currentAppliedFilter: UserLocalPreferenceKeys)

        fun deleteUserLocalPreferences()

        fun assignWorkOrderToThisUser(position: Int, modelAssignToUser: ModelAssignedToUser?,
                                      selectedModelWorkOrder: ModelWorkOrder?,
                                      listener : DashboardActivity.OnAssignResult?)

        fun updateWorkOrderAssignToUserInDatabase(position: Int, hasNativeUpdate: Boolean,
                                                  selectedModelWorkOrder: ModelWorkOrder?,
                                                  modelAssignToUser: ModelAssignedToUser?)

        fun checkListEmpty(listingMessageType: EFConstants.ListingMessageType)

        fun setAppliedFiltersCount()

        /**
         * This is one of only two presenter methods here that return a value: it answers whether
         * filters are set instead of updating the view.
         */
        fun areAnyFiltersApplied(): Boolean
    }
}
