/*
 * Reacts to edits in the search field only while unit search is not selected. Non-empty text shows
 * an end icon and is parsed into the view model's reference id. Empty text removes the icon and
 * stores -1.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.eldevo.facilities.R
import com.eldevo.facilities.databinding.ActivityNewFiltersBinding

class SearchTextWatcher(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val checkedId = binding.rgSearchBy.checkedRadioButtonId
            // In unit mode this watcher leaves both the drawable and the reference id untouched.
            if (checkedId != R.id.rbunit) {
                if (s.isNotEmpty()) {
                    // SearchDrawableTouchListener looks for this icon at compound drawable index
                    // 2, so tapping to clear works only while text is present.
                    binding.etSearch.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, ContextCompat.getDrawable(
                            activity, R.drawable.wrong_black
                        ), null
                    )
                    activity.viewModel.setReferenceId(s.toString().toLong())
                } else {
                    binding.etSearch.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null
                    )
                    activity.viewModel.setReferenceId(-1)
                }
            }
        }
    }

}
