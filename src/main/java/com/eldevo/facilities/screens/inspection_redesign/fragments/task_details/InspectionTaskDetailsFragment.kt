/*
 * Shows one inspection's details (its list of locations, the assignee, a single note, and optional
 * header and footer text) and passes user actions to a presenter that calls back into this view to
 * fill the screen. The inspection id and read-only flag come from the fragment arguments and are
 * fixed before the presenter is built. In read-only mode the note editor and save button are
 * hidden and the assignee row is greyed. Opening a location starts a details activity for a
 * result, and an OK result refreshes that location, the inspection status and the host screen.
 * Several callbacks cast the host activity to NewInspectionOverViewActivity, so the fragment only
 * works inside that activity.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.task_details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionLocationAdapter
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.inspection_redesign.base.BaseFragment
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.InspectionLocationDetailsActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.SeeMoreLessComponent
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getMarkDownInstance
import com.eldevo.facilities.utils.hideKeyboard
import com.eldevo.facilities.utils.setAllOnClickListener
import com.eldevo.facilities.utils.toWellFormattedDate

class InspectionTaskDetailsFragment : BaseFragment(),InspectionTaskDetailsContract.View, InspectionLocationAdapter.OnInspectionLocationClickListener {
    private lateinit var presenter : InspectionTaskDetailsContract.Presenter
    /**
     * Stays 0 when the arguments have no "inspectionId" entry.
     */
    private var inspectionId=0
    /**
     * Read once from the arguments; setUpInitialUi, setAssignedToUser, setNote and the
     * location-details intent all check it.
     */
    private var isInReadOnlyMode=false
    /**
     * Only assigned in setInspectionLocations, so the refresh methods check isInitialized before
     * using it.
     */
    private lateinit var adapter:InspectionLocationAdapter
    companion object {
        /**
         * Request code for the location-details activity, matched again in onActivityResult.
         */
        const val REFRESH_SINGLE_LOCATION = 1010
        /**
         * The bundle should carry "inspectionId" (Int) and "inspectionReadOnlyMode" (Boolean), the
         * keys read in onViewCreated.
         */
        fun getInstance(bundle: Bundle): InspectionTaskDetailsFragment {
            return InspectionTaskDetailsFragment().apply {
                arguments = bundle
            }
        }
    }
    override var layoutResourceId: Int = R.layout.fragment_inspection_task_details


    /**
     * The arguments must be read before the presenter is built, because the presenter gets the id
     * and flag in its constructor. The UI is set up before loading, so the layout manager and
     * listeners exist when the data callbacks arrive.
     */
    override fun onViewCreated() {
        arguments?.let {
            inspectionId=it.getInt("inspectionId",0)
            isInReadOnlyMode=it.getBoolean("inspectionReadOnlyMode", false)
        }

        presenter=InspectionTaskDetailsPresenterImpl(this,inspectionId,isInReadOnlyMode, InspectionTaskDetailsRepositoryImpl())
        presenter.setUpInitialUi()
        presenter.loadInspectionDetails()
    }

    override fun setUpInitialUi() {
        // Only the layout manager is set here; the adapter is attached later, once the presenter
        // delivers the locations.
        requireView().findViewById<RecyclerView>(R.id.rcvInspectionLocations).apply {
            layoutManager = LinearLayoutManager(this@InspectionTaskDetailsFragment.context)
        }
        // The click on the assignee row is registered even in read-only mode; the fragment itself
        // does not block it.
        requireView().findViewById<Group>(R.id.groupInspectionOverViewAssignTo).setAllOnClickListener(View.OnClickListener {
            presenter.onAssignToUserClick()
        })
        // In read-only mode no text watcher or save listener is attached, so the note can't be
        // submitted.
        if (!isInReadOnlyMode) {
            requireView().findViewById<AppCompatEditText>(R.id.edNote).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Text that is only whitespace counts as empty: "  " trims to "" and leaves
                    // the button grey (loblolly); any visible character turns it red.
                    val isSaveEnabled = !p0?.trim().isNullOrEmpty()
                    // Only the tint changes, and the button stays clickable, so the save click has
                    // to repeat the empty check.
                    requireView().findViewById<EFTextView>(R.id.btnSave).backgroundTintList = ContextCompat.getColorStateList(requireContext(), if (isSaveEnabled) R.color.red else R.color.loblolly)
                }

                override fun afterTextChanged(p0: Editable?) {}
            })
            requireView().findViewById<EFTextView>(R.id.btnSave).setOnClickListener {
                val note = requireView().findViewById<AppCompatEditText>(R.id.edNote).text?.toString()
                // Same whitespace check as the watcher; the presenter gets the untrimmed text plus
                // the current connectivity. The !! throws if the fragment has no activity.
                if (!note?.trim().isNullOrEmpty()) {
                    presenter.onInspectionNote(requireView().findViewById<AppCompatEditText>(R.id.edNote).text.toString(),activity?.checkInternetConnection()!!)
                }
            }
        }
    }

    override fun setInspectionLocations(
        inspectionLocations: List<ModelInspectionLocation>,
        isInReadOnlyMode: Boolean,
    ) {
        // A new adapter is built on each call. It keeps this list, which
        // getAdapterInspectionLocations later returns.
        adapter=InspectionLocationAdapter( inspectionLocations,isInReadOnlyMode,this)
        requireView().findViewById<RecyclerView>(R.id.rcvInspectionLocations).apply {
            // The fragment qualifier is needed because inside apply a plain "adapter" would mean
            // the RecyclerView's own property.
            adapter=this@InspectionTaskDetailsFragment.adapter
        }
    }
    override fun setAssignedToUser(assignedToUserName: String,isAssigned:Boolean) {
        requireView().findViewById<EFTextView>(R.id.tvInspectionAssignedTo).apply {
            text=assignedToUserName
        }
        // Only the read-only case restyles the row (grey tint on both icons and the name, plus 0.3
        // alpha on the icon); nothing here restores the normal look.
        if (isInReadOnlyMode) {
            requireView().findViewById<AppCompatImageView>(R.id.imgInspectionAssignTo).apply {
                imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.sirocco_2)
            }
            requireView().findViewById<AppCompatImageView>(R.id.imgInspectionAssignToDropDown).apply {
                imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.sirocco_2)
            }
            requireView().findViewById<EFTextView>(R.id.tvInspectionAssignedTo).apply {
                setTextColor(ContextCompat.getColor(requireContext(), R.color.sirocco_2))
            }
            requireView().findViewById<AppCompatImageView>(R.id.imgInspectionAssignTo).apply {
                alpha = 0.3f
            }
        }
    }
    override fun setNote(note: String?, createdBy: String?, noteCreatedOn: Long?,timeZoneName:String) {
        // The input is cleared on each call, so after a save the editor is empty again and only
        // the stored note is shown above it.
        requireView().findViewById<AppCompatEditText>(R.id.edNote).setText("")
        // The note count is 0 or 1. For example, a non-empty note shows the item group and the
        // header text inspection_notes followed by " (1)"; a null or empty note hides the group
        // and shows " (0)".
        requireView().findViewById<Group>(R.id.groupItem).visibility= if (!note.isNullOrEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<EFTextView>(R.id.tvInspectionNote).apply {
             text="${requireContext().getString(R.string.inspection_notes)} (${if (!note.isNullOrEmpty()) 1 else 0})"
        }
        if (!note.isNullOrEmpty()) {
            requireView().findViewById<EFTextView>(R.id.tvNote).apply {
               text=note
            }
            requireView().findViewById<EFTextView>(R.id.tvUserName).apply {
               text=createdBy
            }
            requireView().findViewById<EFTextView>(R.id.tvDateTime).apply {
               // A null creation time sets the date text to null, leaving the field blank.
               text=noteCreatedOn?.toWellFormattedDate(timeZoneName,EFConstants.MM_DD_YYYY_HH_MM_AA)
            }
            // The hint switches to the update prompt only when a note already exists; otherwise
            // the layout's default hint stays.
            requireView().findViewById<AppCompatEditText>(R.id.edNote).setHint(R.string.update_notes)
        }
        // Tapping the note header toggles the add-note panel and flips the arrow icon. isShown is
        // also false when an ancestor view is hidden, in which case the tap shows the panel.
        requireView().findViewById<Group>(R.id.groupNote).setAllOnClickListener(View.OnClickListener {
            if (requireView().findViewById<View>(R.id.includeLayoutAddNote).isShown) {
                 requireView().findViewById<View>(R.id.includeLayoutAddNote).visibility =View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.imgInspectionNoteArrow).setImageResource(R.drawable.ic_arrow_down)
            } else {
                 requireView().findViewById<View>(R.id.includeLayoutAddNote).visibility =View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.imgInspectionNoteArrow).setImageResource(R.drawable.ic_arrow_up_drop_down)
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.layoutNoteView).visibility=if (isInReadOnlyMode) View.GONE else View.VISIBLE
        requireView().findViewById<EFTextView>(R.id.btnSave).visibility=if (isInReadOnlyMode) View.GONE else View.VISIBLE
        // In read-only mode the toggle listener set just above is replaced with a no-op, so the
        // header stops reacting.
        if (isInReadOnlyMode) {
            requireView().findViewById<Group>(R.id.groupNote).setAllOnClickListener(NoOpClickListener)
        } else {
            // Lets a long, multi-line note scroll inside the edit box.
            requireView().findViewById<AppCompatEditText>(R.id.edNote)?.movementMethod = ScrollingMovementMethod()
            requireView().findViewById<AppCompatEditText>(R.id.edNote)?.setOnTouchListener { _, _ ->
                requireView().findViewById<AppCompatEditText>(R.id.edNote).isCursorVisible = true
                // Stops parent views from intercepting the drag, so the scroll goes to the edit
                // box and not to an enclosing scroller. Returning false leaves normal touch
                // handling (cursor placement) to the EditText.
                requireView().findViewById<AppCompatEditText>(R.id.edNote).parent.requestDisallowInterceptTouchEvent(true)
                val editTextView = this@InspectionTaskDetailsFragment.requireView().findViewById<AppCompatEditText>(R.id.edNote)
                showKeyboard(editTextView)
                false
            }
             // Hides the keyboard once the note field loses focus.
             requireView().findViewById<AppCompatEditText>(R.id.edNote).setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                     requireView().findViewById<AppCompatEditText>(R.id.edNote).hideKeyboard()
                }
            }
        }
        // Runs last, so the keyboard is hidden after each note refresh, including right after a
        // save.
        requireView().findViewById<AppCompatEditText>(R.id.edNote).hideKeyboard()
    }
    private fun showKeyboard(editText: AppCompatEditText) {
        // Focus is requested first. The keyboard is shown 200 ms later so the focus change
        // settles; the delayed block returns without doing anything if the fragment has lost its
        // activity by then.
        editText.requestFocus()
        editText.postDelayed({
            val imm: InputMethodManager =
                (activity ?: return@postDelayed).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 200)
    }
    // Swallows clicks on the note header so it cannot be expanded in read-only mode
    internal object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
        }
    }
    /**
     * Tapping a row always opens the selection flow, whatever the mode.
     */
    override fun onInspectionLocationClick(inspectionFormLocationId: Int, locationPosition: Int) {
        presenter.onInspectionLocationSelection(inspectionFormLocationId,locationPosition)
    }
    override fun showCustomBottomText(customFooter: String?) {
        if (customFooter.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.txtCustomBottomText).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txtCustomBottomText).visibility = View.VISIBLE
            // The footer is rendered as markdown into the TextView. The !! throws if the fragment
            // is not attached to a context.
            context!!.getMarkDownInstance().setMarkdown(requireView().findViewById<TextView>(R.id.txtCustomBottomText),customFooter)
        }
    }

    override fun showCustomTopText(customHeader: String?) {
        if (customHeader.isNullOrEmpty()) {
            requireView().findViewById<Group>(R.id.groupCustomTopText).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.groupCustomTopText).visibility = View.VISIBLE
            // The header goes into the expandable see-more/less component instead of a plain
            // TextView.
            requireView().findViewById<SeeMoreLessComponent>(R.id.topSeeMoreLessComponent).setText(customHeader)
        }
    }

    /**
     * The icon gets its own action only when the screen is editable and the presenter reports
     * approve-all; in every other case it acts like a row click.
     */
    override fun onInspectionLocationIconClick(
        inspectionLocation: ModelInspectionLocation,
        isInReadOnlyMode: Boolean,
        inspectionFormLocationId: Int,
        locationPosition: Int,
    ) {
        if (!isInReadOnlyMode && presenter.isApproveAll()) {
            presenter.onInspectionLocationIconClick(inspectionLocation,inspectionFormLocationId,locationPosition)
        } else{
            presenter.onInspectionLocationSelection(inspectionFormLocationId,locationPosition)
        }
    }

    override fun refreshInspectionLocations() {
        // The check avoids an exception if the presenter asks for a refresh before any locations
        // have been set.
        if (::adapter.isInitialized)
            adapter.notifyDataSetChanged()
    }

    override fun launchInspectionLocationDetailsActivity(
        inspectionId: Int,
        inspectionFormLocationId: Int,
        propertyId: Int,
        locationPosition: Int,
    ) {
        // These extra keys must match what InspectionLocationDetailsActivity reads.
        // "locationPosition" is also read back from the result in onActivityResult.
        Intent(context, InspectionLocationDetailsActivity::class.java).apply {
            putExtra("inspectionId",inspectionId)
            putExtra("inspectionFormLocationId",inspectionFormLocationId)
            putExtra("propertyId",propertyId)
            putExtra("locationPosition",locationPosition)
            // This uses the fragment's own read-only flag, because this method gets no flag
            // parameter.
            putExtra("inspectionReadOnlyMode",isInReadOnlyMode)
            putExtra("isApproveAll",presenter.isApproveAll())
        }.also {
            startActivityForResult(it, REFRESH_SINGLE_LOCATION)
        }
    }
    /**
     * Nothing is shown if the fragment has no activity. The sheet gets the current assignee and
     * property.
     */
    override fun showAssignedToUserBottomSheet(assignedToUser: ModelAssignedToUser?, property: ModelProperty?) {
        activity?.let {
            EFNewAssignToBottomSheet(assignedToUser, property, false)
                .apply {
                    onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                        override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                            // The presenter is called only when the chosen user id differs from
                            // the current one. Picking the same user, or null when there was none,
                            // does nothing.
                            if (assignedToUser?.assignedToUserId != modelAssignedToUser?.assignedToUserId) {
                                presenter.onAssignToUserSelectionFromUser(modelAssignedToUser,it.checkInternetConnection())
                            }
                        }
                    }
                }
                .show(it.supportFragmentManager, "")
        }
    }

    /**
     * This and the other host calls below cast the activity, so any other host throws
     * ClassCastException.
     */
    override fun showMessageDialog(message: String?, isCloseScreen: Boolean) {
        (activity as NewInspectionOverViewActivity).showMessageDialog(
            message,
            isCloseScreen
        )
    }

    override fun showLoading(isShow: Boolean) {
        (activity as NewInspectionOverViewActivity).showLoading(isShow)
    }

    override fun setResultToRefreshMyTasksAndInspectionTab() {
        (activity as NewInspectionOverViewActivity).setResultToRefreshMyTasksAndInspectionTab()
    }

    override fun validateInspectionFinishButton() {
        (activity as NewInspectionOverViewActivity).validateInspectionFinishButton()
    }

    override fun refreshInspectionLocation(locationPosition: Int) {
        if (::adapter.isInitialized)
            adapter.notifyItemChanged(locationPosition)
    }

    override fun refreshInspectionStatus() {
        (activity as NewInspectionOverViewActivity).refreshInspectionStatus()
    }

    override fun getValidUsername(assignedToUSerFullName: String): String {
       return assignedToUSerFullName.ifEmptyThenDoubleDash()
    }

    /**
     * The note event is logged only while the device reports a connection.
     */
    override fun logEventNote() {
        activity?.let {
            if (it.checkInternetConnection()) {
                AnalyticsUtils.addAnalyticsEvent(
                    EFEventName.Inspection_Note_Added.event, AnalyticsUtils.logInspectionEventParams(
                        categoryType = EFEventCategories.INSPECTION_TAB.category,
                        description = EFEventActions.Note_Added.action,
                        inspectionId = inspectionId
                    )
                )
            }
        }
    }

    override fun logAssignToUser() {
        activity?.let {
            if (it.checkInternetConnection()) {
                // The pair supplies the event name (first) and the category (second) for the
                // inspections tab; no work order is involved, hence the null.
                val woAssignToDetails = AnalyticsUtils.getWOAssignToDetails(
                    modelWorkOrder = null, currentTab = PreferenceForTab.INSPECTIONS
                )
                AnalyticsUtils.addAnalyticsEvent(woAssignToDetails.first.event,
                    AnalyticsUtils.logInspectionEventParams(
                        categoryType = woAssignToDetails.second.category,
                        description = EFEventActions.Assign_To_Updated.action,
                        inspectionId = inspectionId
                    )
                )
            }
        }
    }

    /**
     * This has no isInitialized check, so it must be called only after setInspectionLocations, or
     * it throws UninitializedPropertyAccessException.
     */
    override fun getAdapterInspectionLocations(): List<ModelInspectionLocation> {
       return adapter.inspectionLocations
    }

    override fun getStringFromId(stringId: Int): String {
      return getString(stringId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data counts. Cancelling the details screen leaves the list
        // untouched.
        if (requestCode == REFRESH_SINGLE_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            // A result without the extra gives 0, which refreshes the first row.
            val locationPosition = data.getIntExtra("locationPosition", 0)
            presenter.refreshInspectionLocations(locationPosition)
            presenter.refreshInspectionStatus()
            presenter.setResultToRefreshMyTasksAndInspectionTab()
            // The finish-button check goes straight to this view, after the location, status and
            // host-result updates through the presenter.
            validateInspectionFinishButton()
        }
    }
}
