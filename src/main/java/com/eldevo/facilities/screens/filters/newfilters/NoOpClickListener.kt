/*
 * Shared singleton click listener whose onClick ignores every click.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // NoOp
    }
}
