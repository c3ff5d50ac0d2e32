/*
 * Builds a bordered field with a header that shows either a plain hint text or a row of removable
 * chips in a RecyclerView. Every constructor calls init, which inflates the layout, reads the
 * title and hint attributes, adds the inflated view as the only child and wires clicks on the
 * right icon and the hint to onSingleClickListener. After that, setAdapter switches the field to
 * chip mode and setTextToView switches it to hint mode, both through setRecyclerViewVisibility.
 * Removing a chip changes the caller's list and reports through PillAdapterCallBacks.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PropertySelectionPillAdapter
import com.eldevo.facilities.utils.SingleClickListener

class EFTextViewChips : LinearLayout {
    /**
     * Holds the inflated layout; init sets it and every constructor calls init, so it is ready
     * before any other method runs.
     */
    lateinit var views: View
    var title: String? = null
    var onSingleClickListener: SingleClickListener? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        // Inflated without a parent, so the layout params and addView below are what attach it to
        // this view.
        views = inflate(context, R.layout.bordered_text_view_recycler, null)
        val array = context.obtainStyledAttributes(attrs, R.styleable.EFTextViewChips)
        // index 1 holds the title, index 0 the hint
        title = array.getString(1)?.also {
            views.findViewById<EFTextView>(R.id.tvHeader).text = it
        }
        // If the hint attribute is missing, the hint stays hidden until setTextToView shows it.
        array.getString(0)?.also {
            views.findViewById<EFTextView>(R.id.tvHint).visibility = View.VISIBLE
            views.findViewById<EFTextView>(R.id.tvHint).text = it
        } ?: run {
            views.findViewById<EFTextView>(R.id.tvHint).visibility = View.GONE
        }
        array.recycle()
        views.layoutParams = LayoutParams(
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        addView(views)

        // The lambdas read onSingleClickListener at click time, so a listener set later through
        // setListener still receives clicks.
        views.findViewById<ImageView>(R.id.imgRightIcon).setOnClickListener{
            onSingleClickListener?.onSingleClick(it)
        }

        views.findViewById<EFTextView>(R.id.tvHint).setOnClickListener {
            onSingleClickListener?.onSingleClick(it)
        }

        invalidate()
    }

    fun setListener(singleClickListener: SingleClickListener) {
        onSingleClickListener = singleClickListener
    }

    private fun setAdapter(adapter: PropertySelectionPillAdapter) {
        setRecyclerViewVisibility(true)
        views.findViewById<RecyclerView>(R.id.tvRecyclerView).adapter = adapter
    }

    fun setAdapter(list: MutableList<KeyValueModel>, pillAdapterCallBack: PillAdapterCallBacks) {
        val pillAdapter = PropertySelectionPillAdapter(
            context, list,
            object : PropertySelectionPillAdapter.PropertySelectionPillAdapterCallBack {
                // Removes the chip from the same list the adapter shows, then tells the caller and
                // the adapter. For example, with two chips, cancelling one calls only onRemove,
                // and cancelling the last one also calls onUpdate.
                override fun onItemCancelClick(
                    selectedProperty: KeyValueModel,
                    propertySelectionPillAdapter: PropertySelectionPillAdapter,
                    position: Int
                ) = list.let { propertyViewData ->
                    propertyViewData.remove(selectedProperty)
                    pillAdapterCallBack.onRemove(selectedProperty)
                    propertySelectionPillAdapter.notifyItemRemoved(position)
                    if (propertyViewData.isEmpty()) {
                        pillAdapterCallBack.onUpdate()
                    }
                }

                override fun onItemClick() = Unit
            }
        )
        setAdapter(pillAdapter)
    }

    /**
     * true shows the chips and the header and hides the hint; false does the reverse.
     */
    private fun setRecyclerViewVisibility(boolean: Boolean) {
        views.findViewById<RecyclerView>(R.id.tvRecyclerView).visibility =
            if (boolean) View.VISIBLE else View.GONE
        views.findViewById<EFTextView>(R.id.tvHeader).visibility =
            if (boolean) View.VISIBLE else View.GONE
        views.findViewById<EFTextView>(R.id.tvHint).visibility =
            if (!boolean) View.VISIBLE else View.GONE
    }

    fun setTextToView(text: String) {
        setRecyclerViewVisibility(false)
        views.findViewById<EFTextView>(R.id.tvHint).text = text
    }
}
