/*
 * Opens the date-type bottom sheet, seeded with the activity's tab, the current date-type option,
 * the base property, the from-filter flag and the view model's completed-or-cancelled state. When
 * a different option is chosen, the listener stores its value in the view model and updates the
 * date-range label. It then resets timing to ANYTIME, shows the timing row and hides the date
 * layout.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View

import com.eldevo.facilities.databinding.ActivityNewFiltersBinding
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeCompletionListener
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import com.eldevo.facilities.utils.toDateTypeFilterOptionsTitle

internal class DateTypeClickListener(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity,
) : EFBorderedTextView.OnBorderedTextViewClickListener {
    override fun onBorderedTextViewClickListener() {
        val efDateTypeFilterBottomSheet = EFDateTypeFilterBottomSheet(
            activity.preferenceForTab,
            activity.viewModel.getDateTypeSelectedFilterOption(),
            activity.viewModel.getBaseProparty(),
            activity.isFromFilter,
            activity.viewModel.isFilterDataTypeCompletedOrCancelled(),
        )
        efDateTypeFilterBottomSheet.dateTypeCompletionListener = object :
            DateTypeCompletionListener {
            override fun onSelected(dateTypeFilterOptions: DateTypeFilterOptions) {
                // Picking the option that is already selected does nothing, so the current timing
                // choice and layout visibility stay as they are.
                if (dateTypeFilterOptions != activity.viewModel.getDateTypeSelectedFilterOption()) {
                    activity.viewModel.setDateTypeId(dateTypeFilterOptions.value)
                    binding.tvDateRangeComponent.setTextToView(dateTypeFilterOptions.value.toDateTypeFilterOptionsTitle())
                    binding.timingLayout.visibility = View.VISIBLE
                    // Any change of date type resets timing to ANYTIME, both in the view model and
                    // on the label, so a timing chosen under the old date type is not kept.
                    activity.viewModel.setTimeTypeId(TimingFilterOptions.ANYTIME.value)
                    binding.tvTiming.setTextToView(TimingFilterOptions.ANYTIME.getTimingFilterOptionText())
                    binding.dateLayout.visibility = View.GONE
                }
            }
        }
        // The completion listener is attached before the sheet is shown, so a selection made in
        // the sheet reaches it.
        efDateTypeFilterBottomSheet.show(activity.supportFragmentManager)
    }
}
