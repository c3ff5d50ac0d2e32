/*
 * Drives the general step of a work-order creation form: every click or text change on its views
 * is passed to a presenter, and the presenter calls back through the View contract methods to show
 * or hide fields, fill in text and set selections. All entered data lives in one work order object
 * that is reached through CreateWorkOrderActivity's companion presenter, so every step of the form
 * edits the same instance. The host activity is kept in parent and is used for validation, the
 * Next button, the keyboard, dialogs and the loading indicator. The presenter must exist before
 * setPropertyAtStart runs, which is why onViewCreated creates it first.
 */
package com.eldevo.facilities.screens.createworkorder.general

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PetInfoAdapter
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelPropertyPreference
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.PetInfo
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderActivity
import com.eldevo.facilities.screens.searchDialog.SearchDialog
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.EFCheckBoxView
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.EFConstants.PermissionToEnter
import com.eldevo.facilities.utils.EFConstants.SearchDataCategory
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs

import kotlinx.android.synthetic.main.fragment_create_wo_general.*

import java.util.ArrayList

class CreateWOGeneralFragment : Fragment(), CreateWOGeneralContract.View {
    companion object {
        fun getInstance(): CreateWOGeneralFragment {
            return CreateWOGeneralFragment()
        }
    }
    /**
     * Filled from the host activity in onAttach or by reInitActivity. Every use goes through ?. or
     * a null check first, so while it is null those calls silently do nothing.
     */
    var parent: CreateWorkOrderActivity? = null
    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException,
     * unless presenterRef has already been called.
     */
    lateinit var presenter  : CreateWOGeneralContract.Presenter

    /**
     * Returns the existing presenter if there is one, otherwise creates one and stores it, so
     * repeated calls give the same instance. onViewCreated still replaces it with a new one each
     * time the view is created.
     */
    fun presenterRef(): CreateWOGeneralContract.Presenter {
        presenter = if (::presenter.isInitialized) {
            presenter
        } else {
            CreateWOGeneralPresenterImpl(this)
        }
        return presenter
    }

    /**
     * The host activity must be a CreateWorkOrderActivity, or the cast throws ClassCastException.
     * A parent that is already set is kept.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parent =
            if (parent == null && activity != null) activity as CreateWorkOrderActivity else parent
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_create_wo_general, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // events() only registers listeners, and those read presenter when they fire, not now.
        // That makes it fine to call this before presenter is assigned on the next line.
        events()
        presenter = CreateWOGeneralPresenterImpl(this)
        // Has to run after the presenter is created, because it may call presenter.setProperty.
        setPropertyAtStart()
    }

    /**
     * Sets parent only when onAttach could not. An existing reference is never replaced.
     */
    fun reInitActivity(activity:CreateWorkOrderActivity){
        if (parent == null){
            parent = activity
        }
    }

    private fun events(){
        txtProperty.setOnBorderedTextViewClickListener {
            presenter.propertySelectClick()
        }
        cvType.onCheckBoxViewClickListener = EFCheckBoxView.OnCheckBoxViewClickListener {
            presenter.onTypeCheckClick(it)
        }
        txtUnitAndResident.setOnBorderedTextViewClickListener {
            presenter.unitSelectionClick()
        }
        cvAttachTo.onCheckBoxViewClickListener = EFCheckBoxView.OnCheckBoxViewClickListener {
            presenter.onAttachToClick(it)
        }
        cvVisibleToResident.onCheckBoxViewClickListener = EFCheckBoxView.OnCheckBoxViewClickListener {
            presenter.onVisibleToResidentTypeClick(it)
        }
        cvPermissionToEnter.onCheckBoxViewClickListener = EFCheckBoxView.OnCheckBoxViewClickListener {
            presenter.onPermissionTypeClick(it)
        }
        txtAssignedToUser.setOnBorderedTextViewClickListener {
            presenter.assignedUserClick()
            // If llMainLayout is gone, this throws NullPointerException instead of passing a null
            // token.
            parent?.closeKeyBoard(llMainLayout?.windowToken ?: throw NullPointerException())
        }
        // Lets the entry note text scroll inside its own box once it grows past the visible lines.
        etEntryNote.findViewById<EFCustomEditText>(R.id.etComment).movementMethod = ScrollingMovementMethod()
        // On touch, the listener shows the cursor and stops the parent views from taking the
        // scroll gesture, so the note scrolls itself. It then scrolls the outer view to the note
        // and opens the keyboard. Returning false lets the edit text handle the touch as usual.
        etEntryNote.findViewById<EFCustomEditText>(R.id.etComment).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                etEntryNote.findViewById<EFCustomEditText>(R.id.etComment).isCursorVisible = true
                etEntryNote.findViewById<EFCustomEditText>(R.id.etComment).parent.requestDisallowInterceptTouchEvent(true)
                svOutside.scrollTo(0, etEntryNote.top)
                showKeyboard(etEntryNote.findViewById<EFCustomEditText>(R.id.etComment))
                return false
            }
        })
        etEntryNote.focusViews()
        etEntryNote.findViewById<EFCustomEditText>(R.id.etComment).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each edit writes the note straight into the shared work order (null if the
                // Editable is null) and then re-runs validation in the activity.
                getCreateWorkOrderObject().entryNote = s?.toString()
                validation()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Touching the empty layout or the type box closes the keyboard. Both listeners return
        // false, so the touch still reaches its normal handling.
        llMainLayout.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                parent?.closeKeyBoard(llMainLayout?.windowToken ?: throw NullPointerException())
                return false
            }
        })
        cvType.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                parent?.closeKeyBoard(llMainLayout?.windowToken ?: throw NullPointerException())
                return false
            }
        })
    }

    /**
     * GET CREATE WORK ORDER OBJECT
     */
    override
    /**
     * Every call goes to the activity's companion presenter, so this view never keeps its own copy
     * of the work order.
     */
    fun getCreateWorkOrderObject():ModelWorkOrder{
        return CreateWorkOrderActivity.presenter.getWorkOrder()
    }

    override fun showPropertiesList (properties: ArrayList<ModelProperty>) {
        // The dialog returns the chosen ModelProperty under the "object" key. If that key is
        // missing, the dialog stays open and nothing is set.
        SearchDialog(
            context = requireContext(),
            dataType = SearchDataCategory.PROPERTY,
            inputDataList = properties,
            sDialogCallBack = object: SearchDialog.SDialogCallBack{
                override fun onSelect(bundle: Bundle, dialog: Dialog) {
                    bundle.getParcelable<ModelProperty>("object")?.let {
                        presenter.setProperty(it)
                        dialog.dismiss()
                    }
                }
            }
        ).show()
    }

    override fun showPropertyName(propertyName: String) {
        txtProperty.setTextToView(propertyName)
    }

    /**
     * Does exactly the same thing as showPropertyName.
     */
    override fun setPropertyName(propertyName: String) {
        txtProperty.setTextToView(propertyName)
    }

    override fun openUnitSelectionScreen() {
        // If no property has been chosen yet, propertyId 0 is passed to the unit search.
        val propertyId = getCreateWorkOrderObject().modelProperty?.propertyId
            SearchDialog(
                context = requireContext(),
                dataType = SearchDataCategory.UNIT,
                propertyId = propertyId ?: 0,
                sDialogCallBack = object :SearchDialog.SDialogCallBack{
                    override fun onSelect(bundle: Bundle, dialog: Dialog) {
                        bundle.getParcelable<ModelUnits>("object")?.let {
                            presenter.setUnit(it)
                            dialog.dismiss()
                        }
                    }
                }
            ).show()
    }

    override fun openAssignedToUserBottomSheet(defaultAssignToUser: ModelAssignedToUser?, modelProperty: ModelProperty?) {
        // Opens only when both parent and a property are present; otherwise the click does
        // nothing.
        if (parent != null && modelProperty != null) {
            val bottomSheet = EFNewAssignToBottomSheet(
                defaultAssignToUser, modelProperty, isForWorkOrder = true
            )
            bottomSheet.onAssignmentSelectionListener = object :
                EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                override fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {
                    presenter.setAssignedToUser(modelAssignedToUser)
                    // After a selection, the form is validated again only when this property's
                    // ASSIGNMENT_MANDATORY_WHILE_CREATE_WORK_ORDER preference exists and its value
                    // is "1".
                    val propertyPreference: ModelPropertyPreference? =
                        PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
                            PropertyPreference.ASSIGNMENT_MANDATORY_WHILE_CREATE_WORK_ORDER,
                            modelProperty.propertyId
                        )
                    if (propertyPreference != null
                        && propertyPreference.value == "1"
                    ) {
                        validation()
                    }
                }
            }
            bottomSheet.show(parent!!.supportFragmentManager, "")
        }
    }

    override fun showUnitView(isUnitShow: Boolean) {
        // GONE also removes the space the view took, so the fields below move up.
        llUnitContainer.visibility = if (isUnitShow) View.VISIBLE else View.GONE
    }

    override fun showWorkOrderTypeView(isShow: Boolean) {
        cvType.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showPropertyView(isPropertyShow: Boolean) {
        txtProperty.visibility = if (isPropertyShow) View.VISIBLE else View.GONE
    }

    override fun showAssignToUserView(isShow: Boolean) {
        txtAssignedToUser.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setWorkOrderTypeSelectionToDefaultNone() {
        // Resetting the type to index 0 also turns off the activity's Next button until a type is
        // chosen.
        cvType.setSelection(0)
        parent?.setNextButtonEnable(false)
    }

    override fun setAttachToDefaultSelectionResident() {
        // Setting defaultSelectedValue and the current selection both to 1 keeps the stored
        // default and the shown choice the same.
        cvAttachTo.defaultSelectedValue = 1
        cvAttachTo.setSelection(1)
    }

    override fun refreshProblemTab() {
        // After the type changes, the problem step refreshes its content and the Next button is
        // turned back on.
        parent?.problemFragment?.let {
            it.refreshProblemTabAfterWorkOrderTypeChange()
        }
        parent?.setNextButtonEnable(true)
    }

    override fun showAttachToView(isShown: Boolean) {
        cvAttachTo.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun setVisibleToResidentSelectionYes() {
        cvVisibleToResident.defaultSelectedValue = 1
        cvVisibleToResident.setSelection(1)
    }

    override fun showVisibleToResidentView(isShown: Boolean) {
        cvVisibleToResident.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    override fun showPermissionToEnterView(type: PermissionToEnter) {
        // MANDATORY selects option 1, REQUIRE_RESPONSE selects option 2, and HIDE removes the
        // view. Any other value leaves the view as it is.
        when(type){
            PermissionToEnter.MANDATORY ->{
                cvPermissionToEnter.setSelection(1)
            }
            PermissionToEnter.HIDE -> {
                cvPermissionToEnter.visibility = View.GONE
            }
            PermissionToEnter.REQUIRE_RESPONSE->{
                cvPermissionToEnter.setSelection(2)
            }
            else -> {}
        }

        // Runs for every type, including HIDE.
        etEntryNote.focusViews()
    }

    override fun showEntryNoteRequiredIcon(isMandatory: Boolean) {
        // The indicator image is set both on the custom view's field and on its inner image view.
        // context!! throws if the fragment is detached.
        if (isMandatory){
            etEntryNote.findViewById<AppCompatImageView>(R.id.imgRequiredFieldIndicator).visibility = View.VISIBLE
            etEntryNote.intRequiredFieldImage = R.drawable.ic_asterisk_10
            etEntryNote.findViewById<AppCompatImageView>(R.id.imgRequiredFieldIndicator).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_asterisk_10))
        }else{
            // Setting intRequiredFieldImage to 0 clears the stored icon as the indicator is
            // hidden.
            etEntryNote.intRequiredFieldImage = 0
            etEntryNote.findViewById<AppCompatImageView>(R.id.imgRequiredFieldIndicator).visibility = View.GONE
        }
    }

    override fun removeRequiredIconToAssignedToField(){
        txtAssignedToUser.removeMandatoryFieldIcon()
    }
    override fun setMandatoryFieldIconToAssignedToField(){
        txtAssignedToUser.setMandatoryFieldIcon()
    }

    override fun showAssignedToEmployeeOnView(nameFull: String) {
        // Writes into the bordered view's inner text view directly, not through setTextToView.
        txtAssignedToUser.findViewById<EFTextView>(R.id.tvBorderedViewText).text = nameFull
    }

    override fun showUnitOnView(buildingName: String) {
        txtUnitAndResident.setTextToView(buildingName)
    }

    override fun showPetInfoOnView(petInfoList: List<PetInfo>?) {
        // A null list hides both the header and the list. An empty but non-null list still shows
        // the header, with an empty adapter.
        tvHeaderPetInfo.visibility = if (petInfoList != null) View.VISIBLE else View.GONE
        recyclerPetInfo.visibility = if (petInfoList == null) View.GONE else View.VISIBLE
        if (petInfoList != null){
            recyclerPetInfo.adapter = PetInfoAdapter(petInfoList)
        }
    }

    override fun validation() {
        // Validation itself lives in the activity. When parent is null, this does nothing.
        parent?.validate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result is used only if its Intent carries an "Extras" bundle and resultCode is
        // RESULT_OK. A unit result is passed on even when "object" is null, while a property
        // result is dropped in that case.
        data?.let {
            it.getBundleExtra("Extras")?.let {
                if (requestCode == SearchDataCategory.UNIT.category) {
                    if (resultCode == RESULT_OK) {
                        presenter.setUnit(it.getParcelable<ModelUnits>("object"))
                    }
                } else if (requestCode == SearchDataCategory.PROPERTY.category) {
                    if (resultCode == RESULT_OK) {
                        it.getParcelable<ModelProperty>("object")?.let {
                            presenter.setProperty(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * On textview click, this method shows keyboard
     */
    private fun showKeyboard(editText: AppCompatEditText){
        // Focus is requested at once, and the soft keyboard is asked for 200 ms later through the
        // activity's InputMethodManager. Nothing happens if parent is null by then.
        editText.requestFocus()
        editText.postDelayed( {
            val keyboard = parent?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            keyboard?.showSoftInput(editText, 0)
        }, 200)
    }

    /**
     * Sets property of user in case of user associated to single property
     */
    private fun setPropertyAtStart() {
        val properties = getCurrentPropertiesFromPrefs()
        // With exactly one stored property, it is loaded and set, and the field is shown as not
        // clickable. If the DAO returns null, nothing is set and the colour is left as it was.
        // With zero or several properties, the field stays clickable.
        if (properties.size == 1) {
            PropertyDao.fetchPropertyFor(properties[0])?.let {
                presenter.setProperty(it)
                txtProperty.disableClickColor()
            }
        }else{
            txtProperty.enableClickColor()
        }
    }

    override fun showLoading(isShow: Boolean) {
        // Shows or dismisses the activity's progress dialog. Nothing happens if the activity or
        // the dialog is missing.
        if (isShow){
            parent?.circularProgressDialog?.let {
                it.show()
            }
        }else{
            parent?.circularProgressDialog?.let {
                it.dismiss()
            }
        }
    }
}
