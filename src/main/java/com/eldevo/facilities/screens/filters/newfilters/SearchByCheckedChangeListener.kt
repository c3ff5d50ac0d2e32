/*
 * Switches the filter screen between reference search and unit search when the search-by radio
 * selection changes. In both cases it passes the view model's tab preference to the activity's UI
 * update and toggles the edit text mode.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.widget.RadioGroup
import com.eldevo.facilities.R
import com.eldevo.facilities.databinding.ActivityNewFiltersBinding
import com.eldevo.facilities.utils.closeKeyBoard

class SearchByCheckedChangeListener(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity,
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rbReference -> {
                activity.updateUiFor(
                    NewFiltersActivity.SearchType.REFERENCE,
                    activity.viewModel.preferenceForTab
                )
                activity.updateEditTextFor(false)
            }
            R.id.rbunit -> {
                // Unit search removes the end drawable that SearchTextWatcher adds while a
                // reference is typed, then hides the keyboard.
                binding.etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                activity.closeKeyBoard(activity.currentFocus?.windowToken)
                activity.updateUiFor(
                    NewFiltersActivity.SearchType.UNIT,
                    activity.viewModel.preferenceForTab
                )
                activity.updateEditTextFor(true)
            }
            else -> {}
        }
    }

}
