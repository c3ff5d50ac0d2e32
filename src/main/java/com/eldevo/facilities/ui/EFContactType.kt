/*
 * Builds a horizontal row of contact options from a text array attribute, inflating
 * layout_contact_view once per entry and showing the entry in txtContact. A tap on an entry passes
 * that entry's string to optionSelectionListener. All three constructors call init, so the
 * children exist as soon as the view is constructed.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.eldevo.facilities.R
import com.eldevo.facilities.utils.SingleClickListener

class EFContactType : LinearLayout {

    /**
     * Read when a tap happens, not when the row is built, so it can be assigned after inflation.
     */
    var optionSelectionListener: OptionSelectionListener? = null

    interface OptionSelectionListener {
        fun onOptionSelected(type : String)
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }

    // init method, it will provide the standard way of initialise the view
    private fun init(attrs: AttributeSet?) {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EFContactType)
        orientation = HORIZONTAL
        val items: Array<CharSequence>? = attrsArray.getTextArray(1)
        attrsArray.recycle()
        // With no attributes or no array the row stays empty.
        items?.let {
            for (i in it.indices) {
                val contactView = View.inflate(context, R.layout.layout_contact_view, null)
                contactView.findViewById<EFTextView>(R.id.txtContact).text = items[i].toString()
                addView(contactView)
                contactView.setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        optionSelectionListener?.onOptionSelected(items[i].toString())
                    }
                })
            }
        }
    }
}
