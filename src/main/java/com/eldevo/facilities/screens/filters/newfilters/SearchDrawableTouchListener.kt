/*
 * Clears the unit title when a touch is released over the end compound drawable of the search edit
 * text. Other touches return false, so normal edit text handling continues.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.MotionEvent
import android.view.View
import com.eldevo.facilities.databinding.ActivityNewFiltersBinding

class SearchDrawableTouchListener(
    private val binding: ActivityNewFiltersBinding,
    private val activity: NewFiltersActivity
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (binding.etSearch.compoundDrawables[2] != null) {
                //getting compound drawable
                if (binding.etSearch.compoundDrawables[2].bounds != null) {
                    //getting drawable bound
                    if (event.x >= binding.etSearch.width - binding.etSearch.compoundDrawables[2].bounds.width()) {
                        //checking if clicked on the drawable
                        activity.setUnitTitle("") //clearing text
                        return true
                    }
                }
            }
        }
        return false
    }
}
