/*
 * Shows properties loaded from PropertyDao as a full-height, always-expanded bottom sheet, marks
 * the ids passed in as selected, and hands the adapter's selected ids to the listener when Done is
 * tapped. onCreateDialog fixes the sheet's height and state, and onViewCreated loads the list,
 * applies the preselection and builds the first adapter. When there are more than PROPERTY_LIMIT
 * entries, it also wires a search field that filters the in-memory list by name. Each call to
 * setListData replaces propertyAdapter, so onDoneClick and the Done-button visibility always read
 * the adapter built last.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PropertyAdapter
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFBottomTemplate
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

/**
 * Both constructor values are read only in onViewCreated and onDoneClick. With the default empty
 * list, nothing is preselected and Done starts hidden. Without a listener, Done only closes the
 * sheet.
 */
class EFPropertyBottomSheet(
    private val selectedPropertyId: ArrayList<Int> = arrayListOf(),
    private val onPropertySelectionListener: OnPropertySelectionListener? = null
) : BottomSheetDialogFragment() {
    private lateinit var bottomSheetDialog: Dialog
    private lateinit var propertyAdapter: PropertyAdapter
    /**
     * Lists of up to 10 properties show no search field; from 11 entries on, the search row is
     * shown and the text watcher is attached.
     */
    private val PROPERTY_LIMIT = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the framework without its selection and listener, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(activity, R.layout.bottom_sheet_property, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The dialog is kept in a field so the show listener can look up the material bottom-sheet
        // container inside it.
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener {
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            ) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // Every state change and every slide sets the state back to expanded, so a drag
            // downward snaps the sheet back open.
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            })
            // The height is set to MATCH_PARENT before expanding, so the expanded sheet fills the
            // window.
            setupFullHeight(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With hiding disabled, the sheet closes only through the close icon, Done, the
            // dialog's cancel path, or onCreate when restored.
            behavior.isHideable = false
            bottomSheet.setOnDragListener { v, event -> false }
        }
        return bottomSheetDialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        val windowHeight = ViewGroup.LayoutParams.MATCH_PARENT
        // MATCH_PARENT is a layout flag, not a pixel height; the parent resolves it to its own
        // height.
        layoutParams.height = windowHeight
        bottomSheet.layoutParams = layoutParams
    }

    @SuppressLint("CutPasteId", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done starts hidden and is recomputed after the preselection is applied below.
        showDoneButton(false)
        requireView().findViewById<EFBottomTemplate>(R.id.bottomTemplate)
            .findViewById<EFBorderLessButton>(R.id.btnDone)
            .setOnClickListener {
                onDoneClick()
            }

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismissDialog()
        }
        setCancelable(true)

        // The list is fetched once; later searches filter this list in memory rather than querying
        // again.
        val propertyList: List<ModelProperty> =
            PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(
                SyncType.DIFFERENTIAL
            )
        requireView().findViewById<ConstraintLayout>(R.id.searchComponent).visibility =
            if (propertyList.size > PROPERTY_LIMIT) View.VISIBLE else View.GONE
        val rvSingleItemCheck = requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        rvSingleItemCheck.layoutManager = WrapContentLinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck).setHasFixedSize(true)

        requireView().findViewById<EFBottomTemplate>(R.id.bottomTemplate).views
            .findViewById<EFBorderLessButton>(R.id.btnDone)
            .setOnClickListener {
                onDoneClick()
            }

        requireView().findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener {
                dismissDialog()

            }

        // Each item whose id appears in selectedPropertyId is marked. Ids that match no item are
        // skipped, and repeated ids just mark the same item again. Done visibility below depends
        // on the passed ids, not on how many items matched.
        selectedPropertyId.forEach {
            for (item in propertyList) {
                if (item.propertyId == it) item.isSelected = true
            }
        }
        showDoneButton(selectedPropertyId.isNotEmpty())
        setListData(propertyList)
        if (propertyList.size > PROPERTY_LIMIT) {
            requireView().findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(
                object : TextWatcher {
                    // This list is reused across keystrokes and cleared each time. setListData
                    // sorts it into a new list, so the adapter never holds this mutable instance.
                    val filteredDataList =
                        mutableListOf<ModelProperty>()

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Matching is a case-insensitive substring test: "ha" keeps both "Harbor
                        // View" and "Shah Court". Empty text restores the full list.
                        if (s.isNotEmpty()) {
                            filteredDataList.clear()
                            for (data in propertyList) {

                                    if (data.propertyName.contains(s, ignoreCase = true)) {
                                    filteredDataList.add(data)
                                }
                            }
                            setListData(filteredDataList)
                        } else {
                            setListData(propertyList)
                        }

                        requireView().findViewById<AppCompatImageView>(R.id.ivDelete).visibility =
                            if (s.isNotEmpty()) View.VISIBLE else View.GONE

                        // The adapter was just replaced by setListData, so Done visibility is
                        // recomputed from the new adapter's selected ids.
                        showDoneButton(!propertyAdapter.getSelectedPropertyIdList().isEmpty())
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                }
            )
            // Clearing the text fires onTextChanged with an empty value, which restores the full
            // list and hides this icon.
            requireView().findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener {
                requireView().findViewById<AppCompatEditText>(R.id.etSearch).setText("")
            }


            // This will help to hide keypad on screen touch
            requireView().findViewById<EFBottomTemplate>(R.id.bottomTemplate)
                .setOnTouchListener { v, event ->
                    hideKeypad()
                    // Returning false leaves the touch unconsumed, so scrolling and taps still
                    // reach the views after the keyboard is hidden.
                    return@setOnTouchListener false
                }


            requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)
                .setOnTouchListener(View.OnTouchListener { v, event ->
                    hideKeypad()
                    return@OnTouchListener false
                })
        }
    }

    private fun hideKeypad() {
        // If the fragment has no context, the cast of null to the non-null InputMethodManager type
        // throws.
        val imm: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            requireView().findViewById<AppCompatEditText>(R.id.etSearch).getWindowToken(),
            0
        )
    }


    private fun setListData(dataList: List<ModelProperty>) {

        // Names are compared in lowercase, so "alpha" and "Beta" sort alphabetically regardless of
        // case. The !! throws if any property name is null.
        val data = dataList.sortedBy { it.propertyName!!.lowercase(Locale.getDefault()) }

        val onPropertySelectionListener2 =
            object : PropertyAdapter.OnPropertySelectionAdapterListener {
                // Each selection change hides the keyboard and shows Done only while at least one
                // id is selected.
                override fun onSelect(selectedPropertyIdList: ArrayList<Int>) {
                    hideKeypad()
                    showDoneButton(!selectedPropertyIdList.isEmpty())

                }
            }
        // A new adapter is created on every call and overwrites the field, so any earlier filtered
        // adapter is discarded.
        propertyAdapter = PropertyAdapter(data, onPropertySelectionListener2)
        requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck).adapter = propertyAdapter
        // The empty checks use the unsorted input, which has the same size as the sorted copy.
        requireView().findViewById<EFTextView>(R.id.tvNoResultFound).visibility =
            if (dataList.isEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)?.visibility =
            if (dataList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The bottom card and its shadow line are always shown or hidden together.
     */
    private fun showDoneButton(isAnyPropertySelected: Boolean) {
        requireView().findViewById<EFBottomTemplate>(R.id.bottomTemplate).findViewById<CardView>(
            R.id.cardBottom
        ).visibility =
            if (isAnyPropertySelected) View.VISIBLE else View.GONE
        requireView().findViewById<EFBottomTemplate>(R.id.bottomTemplate).findViewById<View>(
            R.id.shadowLine
        ).visibility =
            if (isAnyPropertySelected) View.VISIBLE else View.GONE
    }

    private fun onDoneClick(){
        hideKeypad()
        // If no adapter has been built yet, the listener is not called, but the sheet still
        // closes.
        if (::propertyAdapter.isInitialized) {
            onPropertySelectionListener?.onPropertySelected(propertyAdapter.getSelectedPropertyIdList())
        }
        dismissDialog()

    }

    private fun dismissDialog(){
        dismiss()
    }

    /**
     * Called at most once, from Done, with the adapter's selected ids; the close icon and
     * cancelling dismiss without calling it.
     */
    interface OnPropertySelectionListener {
        fun onPropertySelected(selectedPropertyIdList: ArrayList<Int>)
    }
}
