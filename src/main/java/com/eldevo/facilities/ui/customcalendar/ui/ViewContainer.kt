package com.eldevo.facilities.ui.customcalendar.ui

import android.view.View

/**
 * Holds the view of one day cell or month header; binders subclass it to keep the views they
 * look up.
 */
open class ViewContainer(val view: View)
