/*
 * Opens the timing bottom sheet, seeded with the tab, the current timing option and the
 * from-filter flag, but only once a date type has been chosen. On a selection, the listener stores
 * the time type in the view model and updates the timing label. If the view model then reports a
 * custom range, it shows the date views and resets the start and end labels to the upper-cased
 * date-format constant; otherwise it hides them.
 */
package com.eldevo.facilities.screens.filters.newfilters

import com.eldevo.facilities.databinding.ActivityNewFiltersBinding
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingCompletionListener
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import com.eldevo.facilities.utils.EFConstants

internal class TimingClickListener(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity,
) : EFBorderedTextView.OnBorderedTextViewClickListener {
    override fun onBorderedTextViewClickListener() {
        // If no date type is selected, the click is ignored and no sheet opens.
        if (activity.viewModel.getDateTypeSelectedFilterOption() != null) {
            val efTimeFilterBottomSheet = EFTimeFilterBottomSheet(
                activity.preferenceForTab,
                activity.viewModel.getTimingSelectedFilterOption(),
                activity.isFromFilter,
            )
            efTimeFilterBottomSheet.timingCompletionListener = object :
                TimingCompletionListener {
                override fun onSelected(timingFilterOptions: TimingFilterOptions) {
                    // The view model is updated before the custom-range check below runs.
                    activity.viewModel.setTimeTypeId(timingFilterOptions.value)
                    binding.tvTiming.setTextToView(timingFilterOptions.getTimingFilterOptionText())
                    if (activity.viewModel.isTimeTypeCustomRange()) {
                        activity.isShowDateView(true)
                        // Both date labels are overwritten with the same format text, so dates
                        // shown earlier are cleared from view.
                        binding.tvStartDate.setTextToView(EFConstants.MM_DD_YYYY.uppercase())
                        binding.tvEndDate.setTextToView(EFConstants.MM_DD_YYYY.uppercase())
                    } else {
                        activity.isShowDateView(false)
                    }
                }
            }
            efTimeFilterBottomSheet.show(activity.supportFragmentManager)
        }
    }
}
