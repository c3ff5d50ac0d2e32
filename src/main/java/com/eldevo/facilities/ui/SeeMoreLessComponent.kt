/*
 * Shows a markdown text in a short panel with a show more button and in a full panel with a show
 * less button, both inflated into this ConstraintLayout. The buttons swap which panel is visible.
 * setText fills both panels with the same text and then decides whether show more is needed.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldevo.facilities.R
import com.eldevo.facilities.utils.getMarkDownInstance

class SeeMoreLessComponent @JvmOverloads constructor(
    private val cContext: Context,
    cAttributeSet: AttributeSet? = null,
    cDefStyleAttr: Int = 0
) : ConstraintLayout(cContext, cAttributeSet, cDefStyleAttr) {
    init {
        this.init()
    }

    private fun init() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Attaches the layout to this view, so the findViewById calls below can find the panel
        // views.
        inflate(cContext, R.layout.see_more_less_component_lay, this)
        findViewById<TextView>(R.id.btnShowLess).setOnClickListener {
            findViewById<LinearLayout>(R.id.viewMore).visibility = View.GONE
            findViewById<LinearLayout>(R.id.viewLess).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.btnShowMore).setOnClickListener {
            findViewById<LinearLayout>(R.id.viewMore).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.viewLess).visibility = View.GONE
        }
    }

    /**
     * Leaves whichever panel is currently visible unchanged.
     */
    fun setText(htmlText: String) {
        cContext.getMarkDownInstance().setMarkdown(findViewById(R.id.txtMore), htmlText)
        cContext.getMarkDownInstance().setMarkdown(findViewById(R.id.txtLess), htmlText)
        // The line count is read in a posted task so it runs after the text has been laid out;
        // before that, lineCount may not reflect the new text.
        findViewById<TextView>(R.id.txtLess).post {
            val lineCount = findViewById<TextView>(R.id.txtLess).lineCount
            // For example, 3 lines hides the button and 4 shows it, even after an earlier,
            // shorter text.
            if (lineCount < 4) {
                //hide show more if line count < 4 as it doesn't make sense to show seeMore
                findViewById<TextView>(R.id.btnShowMore).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.btnShowMore).visibility = View.VISIBLE
            }
        }
    }
}
