/*
 * Builds a timing-filter picker on top of EFSingleItemSelectionListBottomSheet. The init block
 * fills a row list with option labels for the given tab, marks the default option as selected, and
 * packs the title, button text, rows and flag into the sheet's arguments Bundle. When the user
 * confirms, the chosen row's title is matched back to a TimingFilterOptions value and handed to
 * timingCompletionListener. Every label is read from string resources through
 * EFApplication.currentActivityContext, so this round trip works only while that context yields
 * the same text when the rows are built and when the user clicks.
 */
package com.eldevo.facilities.ui.sort_filter

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.ui.sort_filter.EFSingleItemSelectionListBottomSheet.RowItem

class EFTimeFilterBottomSheet(
    preferenceForTab: PreferenceForTab,
    defaultTimingFilterOptions: TimingFilterOptions? = null,
    isFromFilter: Boolean = false,
) {

    /**
     * Assigned at the end of init, so show can be called any time after construction.
     */
    private lateinit var bottomSheet: EFSingleItemSelectionListBottomSheet

    /**
     * Must be set before the user confirms, because a null listener makes the selection go
     * nowhere.
     */
    var timingCompletionListener: TimingCompletionListener? =
        null

    /**
     * Delegates to the inner sheet under the fixed tag "TimingBottomSheet".
     */
    fun show(fragmentManager: FragmentManager) {
        bottomSheet.show(fragmentManager, "TimingBottomSheet")
    }

    init {
        val rowItemArray = arrayListOf<RowItem>()
        // MY_TASKS, WORK_ORDERS and INSPECTIONS each get all seven options in enum order, from
        // ANYTIME through CUSTOM_RANGE; any other tab gets an empty list.
        when (preferenceForTab) {
            PreferenceForTab.MY_TASKS -> {
                rowItemArray.add(RowItem(TimingFilterOptions.ANYTIME.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.TODAY.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.YESTERDAY.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_7_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_30_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_90_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.CUSTOM_RANGE.getTimingFilterOptionText()))
            }
            PreferenceForTab.WORK_ORDERS -> {
                rowItemArray.add(RowItem(TimingFilterOptions.ANYTIME.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.TODAY.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.YESTERDAY.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_7_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_30_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_90_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.CUSTOM_RANGE.getTimingFilterOptionText()))
            }

            PreferenceForTab.INSPECTIONS -> {
                rowItemArray.add(RowItem(TimingFilterOptions.ANYTIME.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.TODAY.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.YESTERDAY.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_7_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_30_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.LAST_90_DAYS.getTimingFilterOptionText()))
                rowItemArray.add(RowItem(TimingFilterOptions.CUSTOM_RANGE.getTimingFilterOptionText()))
            }

            else -> {}
        }


        // The default is matched by label text rather than by enum value. A null default, or a
        // default whose label is not among the rows (as with an empty list), leaves no row
        // selected.
        defaultTimingFilterOptions?.let { temp ->
            for (rowItem in rowItemArray) {
                if (rowItem.title == temp.getTimingFilterOptionText()) {
                    rowItem.isSelected = true
                }
            }
        }

        bottomSheet = EFSingleItemSelectionListBottomSheet()
        val bundle = Bundle().apply {
            putString("title", EFApplication.currentActivityContext.getString(R.string.timing))
            putString(
                "buttonText",
                EFApplication.currentActivityContext.getString(R.string.done_caps)
            )
            // putParcelableArrayList requires RowItem to be Parcelable, so the rows are handed to
            // the sheet through its arguments.
            putParcelableArrayList("list", rowItemArray)
            putBoolean(
                "isFromFilter", isFromFilter
            )
        }
        bottomSheet.arguments = bundle
        bottomSheet.onPositiveClickListener = (object :
            EFSingleItemSelectionListBottomSheet.OnPositiveClickListener {
            override fun onClick(rowItem: RowItem) {

                // Scans every enum value and calls the listener once for each option whose label
                // equals the row title. For example, a title equal to the LAST_30_DAYS label
                // reports LAST_30_DAYS.
                for (options in TimingFilterOptions.values()) {
                    if (options.getTimingFilterOptionText() == rowItem.title) {
                        timingCompletionListener?.onSelected(options)
                    }
                }

            }
        })

    }

    /**
     * value is an integer code for the option, from 10 to 70 in steps of 10, and fromInt maps it
     * back.
     */
    enum class TimingFilterOptions(val value: Int) {
        ANYTIME(10),
        TODAY(20),
        YESTERDAY(30),
        LAST_7_DAYS(40),
        LAST_30_DAYS(50),
        LAST_90_DAYS(60),
        CUSTOM_RANGE(70);

        companion object {

            /**
             * first throws NoSuchElementException when no option carries the code, for example
             * fromInt(15).
             */
            fun fromInt(value: Int) = values().first { it.value == value }
        }

        /**
         * Resolves the label on each call. The three "last N days" options share the
         * last_unknown_days format string and fill in 7, 30 or 90.
         */
        fun getTimingFilterOptionText(): String {
            val context = EFApplication.currentActivityContext
            return when (this) {
                ANYTIME -> context.getString(R.string.anytime)
                TODAY -> context.getString(R.string.today)
                YESTERDAY -> context.getString(R.string.yesterday)
                LAST_7_DAYS -> String.format(
                    context.getString(R.string.last_unknown_days),
                    7
                )
                LAST_30_DAYS -> String.format(
                    context.getString(R.string.last_unknown_days),
                    30
                )
                LAST_90_DAYS -> String.format(
                    context.getString(R.string.last_unknown_days),
                    90
                )
                CUSTOM_RANGE -> context.getString(R.string.custom_range)
            }
        }
    }

    /**
     * Receives the option that matches the confirmed row.
     */
    interface TimingCompletionListener {
        fun onSelected(timingFilterOptions: TimingFilterOptions)

    }
}
