/*
 * Holds the shared header settings (text, font, color, size, all-caps and required flag) for a
 * bordered field, and declares three abstract set-up steps. Subclasses must fill the fields and
 * call those steps themselves; no base constructor calls them.
 */
package com.eldevo.facilities.ui_updated

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.RelativeLayout

abstract class EFABorderedHeader : RelativeLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var header: String = ""
    var headerFont: Typeface? = null

    var headerColor: Int = 0
    var headerSize: Float = 0F
    var isHeaderAllCapCase: Boolean = true
    var isRequiredField: Boolean = false

    abstract fun setUpHeader()
    abstract fun setUpContent()
    abstract fun setUpListener()
}
