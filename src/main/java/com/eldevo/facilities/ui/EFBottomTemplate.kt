package com.eldevo.facilities.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.eldevo.facilities.R

open class EFBottomTemplate : RelativeLayout {
    private var mContentView: RelativeLayout? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    lateinit var views : View

    /**
     * This inflates a separate, unattached copy of the template. mContentView points into that
     * copy, not into the layout built in onFinishInflate.
     */
    fun init(attrs: AttributeSet?) {
        views = View.inflate(context, R.layout.bottom_sheet_template, null)
        mContentView = views.findViewById(R.id.component)
    }

    /**
     * The XML children are captured before detaching, since detachAllViewsFromParent drops the
     * references. They are then re-added inside R.id.component, and super runs last.
     */
    override fun onFinishInflate() {
        //Steal all the children added in XML
        val childCount = childCount
        val views = arrayOfNulls<View>(childCount)
        for (i in childCount downTo 1) {
            //The last one on the top
            views[i - 1] = getChildAt(i - 1)
        }
        detachAllViewsFromParent()
        //Inflate our layout
        val layout = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_template, this, true)
        //Here we access the children
        val container = layout.findViewById<ViewGroup>(R.id.component)
        //And add our children to its children
        //again, the last one on the top
        for (i in 1..childCount) {
            container.addView(views[i - 1])
        }
        super.onFinishInflate()
    }



}
