/*
 * Builds a sort-choice bottom sheet whose rows depend on which list is being sorted, pre-selects
 * the row for a default option, and reports the user's confirmed choice as a SortOptions value.
 * The constructor builds the row items, packs them into a Bundle with a title and button text as
 * the sheet's arguments, and installs a click listener that maps the chosen row back to an enum by
 * comparing its localized text. Callers set sortingCompletionListener and then call show; dismiss
 * closes the sheet. Row text and matching both read strings from
 * EFApplication.currentActivityContext, so that context must be usable at construction and when a
 * row is confirmed.
 */
package com.eldevo.facilities.ui.sort_filter

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R

/**
 * All setup runs in init, so the row list and default selection are fixed once the object exists
 * and cannot be changed afterwards.
 */
class EFSortBottomSheet(sortingOptionsFor: SortingOptionsFor, defaultSortOptions: SortOptions = SortOptions.DATE_CREATED_NEW_TO_OLD) {

    private lateinit var bottomSheet: EFSingleItemSelectionListBottomSheet
    /**
     * If this is still null when a row is confirmed, the safe call drops the selection without
     * error.
     */
    var sortingCompletionListener : SortingCompletionListener? = null

    init {
        val sortItems = ArrayList<EFSingleItemSelectionListBottomSheet.RowItem>()

        // MY_TASKS and WORK_ORDERS get the same seven rows, starting with PRIORITY, while
        // INSPECTIONS gets only the six date rows.
        when (sortingOptionsFor) {
            SortingOptionsFor.MY_TASKS -> {
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.PRIORITY.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_CREATED_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_CREATED_NEW_TO_OLD.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_SCHEDULED_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_SCHEDULED_NEW_TO_OLD.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_DUE_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_DUE_NEW_TO_OLD.sortOptionText))
            }
            SortingOptionsFor.WORK_ORDERS -> {
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.PRIORITY.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_CREATED_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_CREATED_NEW_TO_OLD.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_SCHEDULED_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_SCHEDULED_NEW_TO_OLD.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_DUE_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_DUE_NEW_TO_OLD.sortOptionText))
            }
            SortingOptionsFor.INSPECTIONS -> {
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_CREATED_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_CREATED_NEW_TO_OLD.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_SCHEDULED_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_SCHEDULED_NEW_TO_OLD.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_DUE_OLD_TO_NEW.sortOptionText))
                sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.DATE_DUE_NEW_TO_OLD.sortOptionText))
            }
        }

        // The two unit rows are appended in every case, so MY_TASKS ends with nine rows and
        // INSPECTIONS with eight.
        sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.UNIT_ASCENDING.sortOptionText))
        sortItems.add(EFSingleItemSelectionListBottomSheet.RowItem(SortOptions.UNIT_DESCENDING.sortOptionText))

        // Rows are matched by displayed text, not by enum. A default that has no row, such as
        // PRIORITY for INSPECTIONS, leaves every row unselected.
        for (item in sortItems) {
            if (item.title == defaultSortOptions.sortOptionText) {
                item.isSelected = true
            }
        }

        bottomSheet = EFSingleItemSelectionListBottomSheet()

        val bundle = Bundle()
        bundle.putString("title", EFApplication.currentActivityContext.getString(R.string.sort_by))
        bundle.putString("buttonText", EFApplication.currentActivityContext.getString(R.string.done_caps))
        // RowItem must be Parcelable for this call to compile, since the list travels inside the
        // fragment's arguments.
        bundle.putParcelableArrayList("list", sortItems)
        bottomSheet.arguments = bundle

        bottomSheet.onPositiveClickListener = (object :
            EFSingleItemSelectionListBottomSheet.OnPositiveClickListener {
            // The sheet hands back only a RowItem, so its title is the only link to an option.
            override fun onClick(rowItem: EFSingleItemSelectionListBottomSheet.RowItem) {
                // Map the chosen row title back to its sort option
                for (options in SortOptions.values()) {
                    // The loop does not stop at the first match, so every option whose text equals
                    // the title is passed to onSelected.
                    if (options.sortOptionText == rowItem.title) {
                        sortingCompletionListener?.onSelected(options)
                    }
                }
            }
        })
    }

    /**
     * With a null manager nothing is shown and no error is raised.
     */
    fun show(fragmentManager: FragmentManager?) {
        fragmentManager?.let {
            bottomSheet.show(fragmentManager, "SortingBottomSheet")
        }
    }

    fun dismiss() {
        // bottomSheet is always assigned in init, so this call never meets an uninitialized
        // lateinit property.
        bottomSheet.dismiss()
    }

    /**
     * value runs from 10 to 90 in steps of ten, following declaration order. It is not read
     * anywhere in this file.
     */
    enum class SortOptions(val value: Int) {
        PRIORITY(10),
        DATE_CREATED_OLD_TO_NEW(20),
        DATE_CREATED_NEW_TO_OLD(30),
        DATE_SCHEDULED_OLD_TO_NEW(40),
        DATE_SCHEDULED_NEW_TO_OLD(50),
        DATE_DUE_OLD_TO_NEW(60),
        DATE_DUE_NEW_TO_OLD(70),
        UNIT_ASCENDING(80),
        UNIT_DESCENDING(90);

        /**
         * The text is resolved again on every access from the current activity context, so it
         * follows that context's language at the moment of the call.
         */
        val sortOptionText: String
            get() {
                return when (this) {
                    PRIORITY -> EFApplication.currentActivityContext.getString(R.string.priority)
                    DATE_CREATED_OLD_TO_NEW -> EFApplication.currentActivityContext.getString(R.string.date_created_oldest_to_newest)
                    DATE_CREATED_NEW_TO_OLD -> EFApplication.currentActivityContext.getString(R.string.date_created_newest_to_oldest)
                    DATE_SCHEDULED_OLD_TO_NEW -> EFApplication.currentActivityContext.getString(R.string.date_scheduled_oldest_to_newest)
                    DATE_SCHEDULED_NEW_TO_OLD -> EFApplication.currentActivityContext.getString(R.string.date_scheduled_newest_to_oldest)
                    DATE_DUE_OLD_TO_NEW -> EFApplication.currentActivityContext.getString(R.string.due_date_oldest_to_newest)
                    DATE_DUE_NEW_TO_OLD -> EFApplication.currentActivityContext.getString(R.string.due_date_newest_to_oldest)
                    UNIT_ASCENDING -> EFApplication.currentActivityContext.getString(R.string.unit_ascending)
                    UNIT_DESCENDING -> EFApplication.currentActivityContext.getString(R.string.unit_descending)
                }
            }
    }

    enum class SortingOptionsFor {
        MY_TASKS,
        WORK_ORDERS,
        INSPECTIONS
    }

    /**
     * Called once for each option whose text matches the confirmed row.
     */
    interface SortingCompletionListener {
        fun onSelected(sortOption: SortOptions)
    }
}
