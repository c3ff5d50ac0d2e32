/*
 * Click handler that empties the bound search field's text.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View

import com.eldevo.facilities.databinding.ActivityNewFiltersBinding

internal class ClearSearchClickListener(private val binding: ActivityNewFiltersBinding) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The safe call makes this a no-op when the field's text is null.
        binding.etSearch.text?.clear()
    }
}
