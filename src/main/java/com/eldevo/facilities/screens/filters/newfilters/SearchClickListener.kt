/*
 * Runs the search when clicked. It logs an analytics event built from the current tab's filter
 * details, hides the keyboard, and marks the activity as having searched. Then it asks the view
 * model to apply its current filter criteria.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View
import com.eldevo.facilities.databinding.ActivityNewFiltersBinding
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.closeKeyBoard

class SearchClickListener(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val analyticsPair = AnalyticsUtils.getFilterDetails(activity.preferenceForTab)
        AnalyticsUtils.addAnalyticsEvent(
            analyticsPair.second.event,
            AnalyticsUtils.logEventParams(
                analyticsPair.first.category,
                EFEventActions.Item_Searched.action
            )
        )
        activity.closeKeyBoard(activity.currentFocus?.windowToken)
        activity.isSearchClicked = true
        // The third argument is true when unit search is selected and false for reference search.
        activity.viewModel.applyFilters(
            activity.viewModel.filtersCriteria, activity.isInternetAvailable(),
            binding.rbunit.isChecked
        )
    }

}
