/*
 * Shows a bottom sheet that lists RowItem titles taken from the fragment arguments and reports the
 * user's pick when the action button is tapped. onCreate reads the title, button text, parcelled
 * list and two mode flags from the arguments. onViewCreated fills in the header and button, then
 * hands that same list object to SingleItemRowAdapter. The adapter flips isSelected on those
 * shared RowItem objects as rows are tapped and records selectedPosition while binding. The button
 * handler then reads either every selected item (multi mode) or the item at selectedPosition
 * (single mode). Callers set the public listener fields before the button is tapped; if they
 * don't, the result is dropped and the sheet only dismisses.
 */
package com.eldevo.facilities.ui.sort_filter

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Expects the companion keys in its arguments. With no arguments, every field keeps its default
 * and the list stays null, so no adapter is set.
 */
class EFSingleItemSelectionListBottomSheet() : BottomSheetDialogFragment() {

    private var title: String? = null
    private var buttonText: String? = null
    private var list: List<RowItem>? = null
    private var isMultiSelect = false
    private var isFromFilter = false

    /**
     * Both listeners are optional. When the relevant one is null, the button only dismisses the
     * sheet.
     */
    var onPositiveClickListener: OnPositiveClickListener? = null
    var onMultiClickListener: OnMutliClickListener? = null

    /**
     * Keys read in onCreate. Callers building the arguments Bundle must use these exact keys, and
     * LIST must hold an ArrayList of RowItem.
     */
    companion object {
        const val TITLE = "title"
        const val BUTTON_TEXT = "buttonText"
        const val LIST = "list"
        const val IS_MUTI_SELECTION = "isMutliSelection"
        const val IS_FROM_FILTER = "isFromFilter"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            title = bundle.getString(TITLE)
            buttonText = bundle.getString(BUTTON_TEXT)
            // RowItem.CREATOR rebuilds each row from the parcel, so stored selection flags arrive
            // intact and preselect rows when they are bound.
            list = bundle.getParcelableArrayList(LIST)
            isMultiSelect = bundle.getBoolean(IS_MUTI_SELECTION)
            isFromFilter = bundle.getBoolean(IS_FROM_FILTER)
        }
        // setStyle must run before onCreateDialog builds the dialog for the theme to apply, which
        // is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = View.inflate(activity, R.layout.botton_sheet_sort, null)
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Open the sheet fully expanded and keep it from being swiped away
        dialog.setOnShowListener {
            // The lookup happens in the show listener so the Material container view is already in
            // place for BottomSheetBehavior.from.
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isHideable = false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // The adapter receives the very list the fragment holds, so toggles made in the adapter
        // are visible through list below. A null list leaves adapter null and the RecyclerView
        // empty.
        val adapter = list?.let { SingleItemRowAdapter(it, isFromFilter, isMultiSelect) }
        requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck).adapter = adapter
        requireView().findViewById<EFTextView>(R.id.tvPositiveAction).setOnClickListener {
            if (isMultiSelect) {
                onMultiClickListener?.onMultiClick(adapter?.getSelectedItems())
            } else {
                adapter?.let {
                    // selectedPosition stays -1 until a selected row is bound or a row is tapped;
                    // in that case the button dismisses without calling onPositiveClickListener.
                    // Example: with rows A, B, C and B preselected, binding B sets 1, tapping C
                    // sets 2, and the button passes C.
                    if (it.selectedPosition != -1) {
                        list?.let { list ->
                            list[it.selectedPosition]?.let { item -> onPositiveClickListener?.onClick(item) }
                        }
                    }
                }
            }
            // Dismiss runs in both modes, whether or not a listener fired.
            dismiss()
        }
    }

    private fun initializeUi() {
        // Back press and outside taps still close the sheet, while isHideable=false from
        // onCreateDialog stops it being dragged into the hidden state.
        setCancelable(true)
        requireView().findViewById<EFTextView>(R.id.tvTitle).text = title
        requireView().findViewById<EFTextView>(R.id.tvPositiveAction).text = buttonText
        requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck).apply {
            layoutManager = WrapContentLinearLayoutManager(activity)
        }
    }

    class SingleItemRowAdapter(
        private val list: List<RowItem>,
        private val isFromFilter: Boolean,
        private val isMultiSelect: Boolean = false,
    ) :
        RecyclerView.Adapter<SingleItemRowAdapter.ViewHolder>() {

        /**
         * Index of the single chosen row, or -1 for none. Binding writes it whenever a selected
         * row is bound, so with several preselected rows it holds whichever was bound last. Clicks
         * in multi mode never change it.
         */
        var selectedPosition: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = View.inflate(parent.context, R.layout.list_item_sort_single, null)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val listItem = list[position]
            holder.tvItemTitle.text = listItem.title
            // isFromFilter picks one of two selected styles. Filter mode shows a tinted background
            // with a green tick; otherwise the text turns red in the regular font, with an active
            // background and the untinted tick.
            if (isFromFilter) {
                if (listItem.isSelected) {
                    holder.tvItemTitle.setBackgroundColor(
                        ContextCompat.getColor(
                            EFApplication.instance,
                            R.color.selego
                        )
                    )

                    ContextCompat.getDrawable(
                        EFApplication.instance,
                        R.drawable.right_tick_red
                    )?.apply {
                        // SRC_IN keeps the tick's shape but paints it solid green.
                        colorFilter =
                            PorterDuffColorFilter(
                                ContextCompat.getColor(
                                    holder.context,
                                    R.color.green
                                ), PorterDuff.Mode.SRC_IN
                            )
                        holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            null,
                            this,
                            null
                        )
                    }
                    selectedPosition = position
                } else {
                    holder.tvItemTitle.setBackgroundColor(
                        ContextCompat.getColor(
                            EFApplication.instance,
                            R.color.white
                        )
                    )
                    // The end drawable is cleared because ViewHolders are recycled and may still
                    // carry the tick from an earlier selected row.
                    holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                    )
                }
            } else {
                if (listItem.isSelected) {
                    holder.tvItemTitle.setTextColor(
                        ContextCompat.getColor(
                            EFApplication.instance,
                            R.color.redSort
                        )
                    )
                    holder.tvItemTitle.setFont(EFApplication.instance.getString(R.string.montserrat_regular_font))
                    holder.tvItemTitle.setBackgroundColor(
                        ContextCompat.getColor(
                            EFApplication.instance,
                            R.color.activeBgColor
                        )
                    )
                    holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(EFApplication.instance, R.drawable.right_tick_red),
                        null
                    )
                    selectedPosition = position
                } else {
                    // Unselected rows reset font, text colour, background and drawable for the
                    // same recycled-holder reason.
                    holder.tvItemTitle.setFont(EFApplication.instance.getString(R.string.montserrat_light_font))
                    holder.tvItemTitle.setTextColor(
                        ContextCompat.getColor(
                            EFApplication.instance,
                            R.color.default_text_color
                        )
                    )
                    holder.tvItemTitle.setBackgroundColor(
                        ContextCompat.getColor(
                            EFApplication.instance,
                            R.color.white
                        )
                    )
                    holder.tvItemTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                    )
                }
            }

            // The listener captures the bound position. notifyDataSetChanged below rebinds every
            // row, so each tap re-registers listeners with the current positions.
            holder.tvItemTitle.setOnClickListener {
                if (isMultiSelect) {
                    // Multi mode toggles only the tapped row, so any number of rows, including
                    // none, can be selected.
                    list[position].isSelected = !list[position].isSelected
                } else {
                    if (selectedPosition != -1 && selectedPosition < list.size) {
                        list[selectedPosition].isSelected = false
                    }
                    // Every row is cleared before the tapped one is marked, keeping at most one
                    // selected item in single mode.
                    list.forEach { it.isSelected = false }
                    listItem.isSelected = true
                    selectedPosition = position
                }
                // A full refresh is needed because the previously selected row also changes
                // appearance.
                notifyDataSetChanged()
            }
        }

        fun getSelectedItems(): List<RowItem> {
            // Returns a new list, empty when nothing is selected and never null.
            return list.filter { it.isSelected }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvItemTitle = itemView.findViewById<EFTextView>(R.id.tvItemTitle)
            /**
             * Supplies the row's context for the green tint colour lookup.
             */
            val context: Context get() = itemView.context
        }
    }

    interface OnPositiveClickListener {
        fun onClick(rowItem: RowItem)
    }

    interface OnMutliClickListener {
        fun onMultiClick(rowItem: List<RowItem>?)
    }

    /**
     * isSelected and id are mutable, and the adapter edits isSelected in place. id defaults to -1
     * when not given.
     */
    data class RowItem(
        val title: String?,
        var isSelected: Boolean = false,
        var id: Long = -1L,
    ) : Parcelable {
        /**
         * Reads fields in the exact order writeToParcel writes them: title, a byte for isSelected
         * (nonzero means true), then id. Changing one side without the other misreads the parcel.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readByte() != 0.toByte(), parcel.readLong())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeByte(if (isSelected) 1 else 0)
            parcel.writeLong(id)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so Android's Parcelable lookup finds it when unpacking the LIST argument.
         */
        companion object CREATOR : Parcelable.Creator<RowItem> {
            override fun createFromParcel(parcel: Parcel): RowItem {
                return RowItem(parcel)
            }

            override fun newArray(size: Int): Array<RowItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
