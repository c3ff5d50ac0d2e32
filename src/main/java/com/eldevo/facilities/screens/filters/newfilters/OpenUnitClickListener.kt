/*
 * On click, opens the unit selection screen only while the search-by group is not set to the
 * reference option; in reference mode the click does nothing.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View
import com.eldevo.facilities.R
import com.eldevo.facilities.databinding.ActivityNewFiltersBinding

class OpenUnitClickListener(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (binding.rgSearchBy.checkedRadioButtonId != R.id.rbReference) {
            activity.openUnitSelectionScreen()
        }
    }
}
