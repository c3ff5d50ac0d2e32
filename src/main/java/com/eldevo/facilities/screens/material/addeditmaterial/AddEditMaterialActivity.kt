/*
 * Lets a user add a material to a maintenance request, or edit one, for a property, with separate
 * field sets for inventory, service and fixed-asset materials. initializeViewBinding reads the
 * intent extras, inflates the layout and asks the view model for the material pick list.
 * observeViewModel reacts to three view-model streams: pick-list success runs initUi, a material
 * chosen in SearchMaterialActivity reshapes the form by asset type, and the save status shows a
 * dialog and logs analytics. The view model's material fields, plus assetId, retireAssetId and
 * unitSpaceId, hold the user's choices between the pickers and the save button, which sends a
 * different request for each asset type.
 */
package com.eldevo.facilities.screens.material.addeditmaterial

import android.content.Intent
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.MaterialsQuantityAdapter
import com.eldevo.facilities.adapters.RetireAssetAdapter
import com.eldevo.facilities.databinding.ActivityAddEditMaterialBinding
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.models.materials.Asset
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.models.materials.AssetType
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.screens.material.assetserialid.EFAssetSerialIdBottomSheet
import com.eldevo.facilities.screens.material.materiallocation.EFMaterialLocationsBottomSheet
import com.eldevo.facilities.screens.material.postdatecalendar.CustomPostCalendarActivity
import com.eldevo.facilities.screens.material.retireasset.EFRetireAssetBottomSheet
import com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.EFSimpleEditText
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.toWellFormattedDate
import dagger.hilt.android.AndroidEntryPoint
import java.util.TimeZone

@AndroidEntryPoint
class AddEditMaterialActivity : Hilt_AddEditMaterialActivity() {

    /**
     * Assigned in initializeViewBinding. Every other method reads it, so none of them may run
     * before that call.
     */
    private lateinit var binding: ActivityAddEditMaterialBinding

    /**
     * Holds the material being built or edited and every picker selection that the save button
     * later reads.
     */
    private val viewModel: AddEditMaterialViewModel by viewModels()

    /**
     * Comes from the IS_EDIT extra. A missing extra means add mode.
     */
    private var isEdit = false

    /**
     * A value of 0 means the extra was absent. In that case the pick list is never requested.
     */
    private var propertyId = 0

    /**
     * A value of 0 means no work order, and then the retire-asset lookup is skipped in both the
     * edit and add flows.
     */
    private var maintenanceRequestId = 0

    /**
     * Lateinit, so showLoading checks isInitialized before it uses the dialog.
     */
    private lateinit var circularProgressDialog: EFCircularLoaderDialog

    /**
     * Reads all extras before inflating so that later steps see them. The pick list is requested
     * only with a connection and a non-zero propertyId. Within this class, initUi is called only
     * from the pick-list Success branch, so without that request the form is never wired.
     */
    override fun initializeViewBinding() {
        // Registers this activity as the current context held by EFApplication.
        EFApplication.currentActivityContext = this
        isEdit = intent.getBooleanExtra(IS_EDIT, false)
        propertyId = intent.getIntExtra(PROPERTY_ID, 0)
        maintenanceRequestId = intent.getIntExtra(MAINTENANCE_REQUEST_ID, 0)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_edit_material)
        // The loader draws into the layout's loading container over the blurring view, using the
        // red loader style.
        circularProgressDialog = EFCircularLoaderDialog(
            this,
            binding.layoutLoadingViewContainer,
            binding.addEditMaterialBlurringIew as BlurringView,
            EFConstants.LoaderType.RED
        )
        // Both conditions must hold. Otherwise no status reaches the observer and the loader is
        // never shown.
        if (isInternetAvailable() && propertyId != 0) {
            viewModel.getMaterialPickList(propertyId)
        }
    }

    /**
     * Created in initUi. The materialData observer and onLocationSelected both call addAssets on
     * it, so they depend on initUi having run first.
     */
    private lateinit var materialsQuantityAdapter: MaterialsQuantityAdapter

    /**
     * Runs once the pick list has loaded. It creates the quantity adapter with an empty list,
     * pre-fills the form in edit mode, and then attaches all click and toggle listeners.
     */
    private fun initUi() {
        val assets: ArrayList<Asset> = arrayListOf()
        materialsQuantityAdapter = MaterialsQuantityAdapter(assets, propertyId)
        binding.rcvQuantity.adapter = materialsQuantityAdapter

        if (isEdit) {
            // If the extra is missing in edit mode, nothing is pre-filled, and not even the
            // placeholder material text is set.
            val material: ModelWorkOrdersMaterial? = intent.getParcelableExtra(MATERIAL)
            if (material != null) {
                viewModel.material = material
                // fetchApCodeFor is used without a null check, so the code expects a match for the
                // stored apCodeId. The asset type it returns decides which fields appear.
                val apCode = viewModel.fetchApCodeFor(propertyId, viewModel.material.apCodeId)
                viewModel.apCodeId = apCode.apCodeId
                setMaterial(apCode.apCodeName)
                when (apCode.assetType) {
                    AssetType.INVENTORY -> {
                        // The inventory location is looked up from the AP code, the property and
                        // the saved location id. A null result leaves the location, quantity and
                        // post controls untouched.
                        val assetLocation = viewModel.fetchLocationFor(
                            apCode.apCodeId,
                            propertyId,
                            viewModel.material.assetLocationId
                        )
                        if (assetLocation != null) {
                            // isShowLocationView(true) resets the label to its placeholder, so the
                            // real name must be set after it, not before.
                            isShowLocationView(true)
                            setLocation(assetLocation.assetLocationName)
                            isShowQuantityView(true)
                            // Finds the single asset for the saved location so the adapter can
                            // show the previously entered quantity.
                            val asset = viewModel.fetchAssetFor(
                                propertyId,
                                apCode.apCodeId,
                                viewModel.material.assetLocationId
                            )
                            if (asset != null) {
                                //Adjust the initial edit material quantity
                                if (viewModel.material.quantity.isNotEmpty()) {
                                    // The saved quantity string overrides the asset's current
                                    // value. For example, "3" becomes 3.0f, and an empty string
                                    // keeps whatever fetchAssetFor returned.
                                    asset.currentValue = viewModel.material.quantity.toFloat()
                                }
                                materialsQuantityAdapter.addAssets(listOf(asset))
                                // The post-now switch and date appear only when the property
                                // tracks inventory quantity.
                                val isTrackInventoryQuantity =
                                    viewModel.fetchIsTrackInventoryQuantity(propertyId)
                                if (isTrackInventoryQuantity) {
                                    isShowPostNowView(true)
                                    setPostNowSwitch(true)
                                    isShowDateView(true)
                                    // Shows the stored posting date if one exists, otherwise
                                    // today's date.
                                    setSavedPostDate()
                                }
                            }
                        }
                    }
                    AssetType.SERVICE -> {
                        isShowServiceQuantityView(true)
                        // Service materials only need the free-text quantity, pre-filled from the
                        // saved string.
                        setServiceQuantity(viewModel.material.quantity)
                    }
                    AssetType.FIXED_ASSET -> {
                        isShowSerialNumberView(true)
                        setSerialId(viewModel.material.serialNumber)
                        // The swPostNow listener is attached later in initUi, so setting the
                        // switch here does not run that listener's visibility logic.
                        setPostNowSwitch(false)
                        isShowPostNowView(true)
                        setSavedPostDate()
                        // Re-reads the AP code from the view model, but only for a real work
                        // order. With maintenanceRequestId 0 it stays null and the retire option
                        // is hidden.
                        val apCode =
                            if (maintenanceRequestId != 0) {
                            viewModel.getApCode()
                            } else {
                                null
                            }
                        if (apCode?.assetTypeId == 1) {
                            // Returns the unit space id, or 0 when there is none. A non-zero id is
                            // kept on the view model because the retire-asset sheet needs it.
                            val unitSpaceId = viewModel.isWorkOrderUnitHasInServiceAsset(
                                propertyId,
                                maintenanceRequestId
                            )
                            if (unitSpaceId != 0) {
                                isShowRetireAsset(true)
                                setRetireAsset()
                                viewModel.unitSpaceId = unitSpaceId
                            }
                        } else {
                            isShowRetireAsset(false)
                        }
                    }
                    else -> {}
                }
            }
        } else {
            // In add mode the field starts with the "select material" placeholder.
            setMaterial()
        }

        binding.toolBar.setNavigationOnClickListener {
            finish()
        }

        binding.tvMaterial.setMandatoryFieldIcon()
        binding.tvLocation.setMandatoryFieldIcon()
        binding.tvPostDate.setMandatoryFieldIcon()
        binding.tvAssetSerialOrId.setMandatoryFieldIcon()

        // Opens the material search with request code 1. The chosen AP code comes back through
        // onActivityResult.
        binding.tvMaterial.setOnBorderedTextViewClickListener(
            object :
                EFBorderedTextView.OnBorderedTextViewClickListener {
                override fun onBorderedTextViewClickListener() {
                    val intent1 = Intent(this@AddEditMaterialActivity, SearchMaterialActivity::class.java)
                    intent1.putExtra(PROPERTY_ID, propertyId)
                    startActivityForResult(intent1, 1)
                }
            }
        )

        binding.tvLocation.setOnBorderedTextViewClickListener(
            object :
                EFBorderedTextView.OnBorderedTextViewClickListener {
                override fun onBorderedTextViewClickListener() {
                    // Uses the material's apCodeId and propertyId. propertyId is copied onto the
                    // material in observeViewModel, and apCodeId is set once a material is chosen.
                    // The selection returns through onLocationSelected.
                    EFMaterialLocationsBottomSheet(
                        viewModel.material.apCodeId,
                        viewModel.material.propertyId,
                        ::onLocationSelected
                    ).show(supportFragmentManager, "")
                }
            }
        )

        binding.tvAssetSerialOrId.setOnBorderedTextViewClickListener(
            object :
                EFBorderedTextView.OnBorderedTextViewClickListener {
                override fun onBorderedTextViewClickListener() {
                    // The serial picker returns the chosen fixed asset to onAssetSelected, which
                    // stores both its serial and its id.
                    EFAssetSerialIdBottomSheet(propertyId, viewModel.material.apCodeId, ::onAssetSelected).show(supportFragmentManager, "")
                }
            }
        )

        binding.tvRetireAsset.setOnBorderedTextViewClickListener(
            object :
                EFBorderedTextView.OnBorderedTextViewClickListener {
                override fun onBorderedTextViewClickListener() {
                    // Lists assets for the unit space found during setup. The choice returns to
                    // onAssetRetire.
                    EFRetireAssetBottomSheet(propertyId, viewModel.unitSpaceId, ::onAssetRetire).show(supportFragmentManager, "")
                }
            }
        )
        // The date field follows the switch. For fixed assets, the serial mandatory icon also
        // follows it, matching the save rule that posting needs a serial.
        binding.swPostNow.setOnCheckedChangeListener { _, isChecked ->
            isShowDateView(isChecked)

            val apCode = viewModel.getApCode()
            apCode?.let {
                if (apCode.isFixedAsset(apCode.assetTypeId)){
                    binding.tvAssetSerialOrId.showMandatoryFieldIcon(isChecked)
                }
            }
        }
        // Request code 101 is matched in onActivityResult. The picked time is stored as postedOn
        // in seconds.
        binding.tvPostDate.setOnBorderedTextViewClickListener(object : EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                val customCalendarIntent = Intent(this@AddEditMaterialActivity, CustomPostCalendarActivity::class.java)
                startActivityForResult(customCalendarIntent, 101)
            }
        })

        //Keyboard will be shown up automatically when this screen loads
        findViewById<EFSimpleEditText>(R.id.et_quantity).isAlwaysFocused = true
        findViewById<EFSimpleEditText>(R.id.et_quantity).focusView()

        // The decimal number input and the 7-character limit apply to the inner EditText of the
        // service quantity field. For example, "1234.56" is the longest value that fits.
        val editText = findViewById<EFSimpleEditText>(R.id.et_quantity).findViewById<EFCustomEditText>(
            R.id.editText
        )
        editText.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editText.filters = arrayOf<InputFilter>(LengthFilter(7))

        // Saving requires a chosen material, meaning an apCodeId other than 0. The AP code is then
        // fetched again so the branch follows its asset type.
        binding.btnSave.setOnClickListener {
            if (viewModel.material.apCodeId != 0) {
                val apCode = viewModel.fetchApCodeFor(propertyId, viewModel.material.apCodeId)
                when (apCode.assetType) {

                    AssetType.INVENTORY -> {
                        // Inventory needs a location before the view model validates the rest of
                        // the form. The per-asset quantities come from the adapter's current list.
                        if (viewModel.material.assetLocationId == 0) {
                            binding.tvLocation.showErrorToView(
                                true,
                                getString(R.string.required_field)
                            )
                        } else {
                            if (viewModel.validateForm()) {
                                viewModel.sendInventoryMaterial(
                                    propertyId,
                                    maintenanceRequestId,
                                    viewModel.material.materialId,
                                    viewModel.material.assetLocationId,
                                    apCode.apCodeId,
                                    materialsQuantityAdapter.getAssets(),
                                    getIsPosted(),
                                    viewModel.material.postedOn
                                )
                            }
                        }
                    }
                    AssetType.SERVICE -> {
                        // Service materials are sent without a form check. getServiceQuantity
                        // turns an empty or unparsable entry into 0f.
                        viewModel.sendServiceMaterial(
                            propertyId,
                            maintenanceRequestId,
                            apCode.apCodeId,
                            getServiceQuantity(),
                            viewModel.material.materialId
                        )
                    }
                    AssetType.FIXED_ASSET -> {
                        // When posting, a serial is required. When not posting, either a serial or
                        // a retire choice is enough. For example, with the switch off, no serial
                        // and retireAssetId 42, the request is sent.
                        if (getIsPosted()) {
                            if (viewModel.material.serialNumber.isEmpty()) {
                                binding.tvAssetSerialOrId.showErrorToView(
                                    true,
                                    getString(R.string.required_field)
                                )
                                return@setOnClickListener
                            }
                        } else if (viewModel.material.serialNumber.isEmpty() && viewModel.retireAssetId == 0) {
                            binding.tvAssetSerialOrId.showErrorToView(
                                true,
                                getString(R.string.required_field)
                            )
                            return@setOnClickListener
                        }
                        // viewModel.assetId is set only by onAssetSelected, so it keeps its
                        // previous value unless a serial was picked here.
                        viewModel.sendFixedAsset(
                            propertyId,
                            maintenanceRequestId,
                            viewModel.material.materialId,
                            apCode.apCodeId,
                            viewModel.assetId,
                            viewModel.retireAssetId,
                            getIsPosted(),
                            viewModel.material.postedOn
                        )
                    }
                    else -> {

                    }
                }

            } else {
                binding.tvMaterial.showErrorToView(true, getString(R.string.required_field))
            }
        }

        // Both touch listeners hide the keyboard and return false so the touch still reaches the
        // normal handlers.
        binding.parentLayoutMaterial.setOnTouchListener { _, _ ->
            binding.parentLayoutMaterial.windowToken?.let {
                this.closeKeyBoard(it)
            }
            return@setOnTouchListener false
        }

        binding.rcvQuantity.setOnTouchListener { _, _ ->
            binding.rcvQuantity.windowToken?.let {
                this.closeKeyBoard(it)
            }
            return@setOnTouchListener false
        }

    }

    /**
     * Copies propertyId onto the material before the observers are registered. This relies on
     * initializeViewBinding having already read the extra.
     */
    override fun observeViewModel() {
        viewModel.material.propertyId = propertyId

        // InProgress shows the loader, and Success builds the form. Failed shows an alert with an
        // empty message and closes the screen when it is dismissed.
        viewModel.getMaterialPickListApiStatus.observe(this, Observer { state ->
            if (state == GetMaterialPickListApiStatus.InProgress) {
                showLoading(true)
            } else if (state == GetMaterialPickListApiStatus.Success) {
                showLoading(false)
                initUi()
            } else if (state == GetMaterialPickListApiStatus.Failed) {
                showLoading(false)
                showAlertDialog("", true)
            }
        })

        // Fires after onActivityResult passes a newly chosen AP code to the view model. Each
        // branch first hides the other types' fields so nothing is left over from a previous
        // choice.
        viewModel.materialData.observe(this, Observer { apCode ->
            setMaterial(apCode.apCodeName)
            when (apCode.assetType) {
                AssetType.INVENTORY -> {
                    isShowSerialNumberView(false)
                    isShowQuantityView(false)
                    isShowServiceQuantityView(false)
                    isShowRetireAsset(false)

                    // The label shows the location name with the cached remaining count in
                    // parentheses, for example "Warehouse (12)". The id is stored so the save
                    // check passes.
                    val defaultLocation =
                        viewModel.fetchDefaultLocation(apCode.apCodeId, propertyId)
                    isShowLocationView(true)
                    if (defaultLocation != null) {
                        setLocation("${defaultLocation.assetLocationName} (${defaultLocation.totalCachedRemaining})")
                        viewModel.material.assetLocationId = (defaultLocation.assetLocationId)
                        isShowQuantityView(true)

                        val assets = viewModel.fetchAssetsFor(
                            viewModel.material.apCodeId,
                            defaultLocation.assetLocationId
                        )

                        materialsQuantityAdapter.addAssets(assets)
                    }
                    // Clears any earlier "required" error, since a new material resets the
                    // location choice.
                    binding.tvLocation.showErrorToView(false)
                    if (propertyId != 0) {
                        val isTrackInventoryQuantity =
                            viewModel.fetchIsTrackInventoryQuantity(propertyId)
                        // Tracking drives both the switch group and the date visibility. When it
                        // is on, the switch starts checked and the date defaults to now, which
                        // also sets postedOn.
                        isShowPostNowView(isTrackInventoryQuantity)
                        isShowDateView(isTrackInventoryQuantity)
                        if (isTrackInventoryQuantity) {
                            setPostNowSwitch(true)
                            setSelectedDate()
                        }
                    }
                }
                AssetType.SERVICE -> {
                    isShowLocationView(false)
                    isShowQuantityView(false)
                    isShowSerialNumberView(false)
                    isShowPostNowView(false)
                    isShowDateView(false)
                    isShowRetireAsset(false)
                    isShowServiceQuantityView(true)
                    setServiceQuantity()
                }
                AssetType.FIXED_ASSET -> {
                    // Resets unitSpaceId so a value from an earlier fixed-asset choice cannot feed
                    // the retire sheet.
                    viewModel.unitSpaceId = 0
                    isShowLocationView(false)
                    isShowQuantityView(false)
                    isShowServiceQuantityView(false)
                    isShowSerialNumberView(true)
                    setSerialId()
                    isShowPostNowView(true)
                    setPostNowSwitch(true)
                    isShowDateView(true)
                    // Uses the current time as the default date, and getCurrentDate writes it to
                    // postedOn as a side effect.
                    setSelectedDate()
                    binding.tvAssetSerialOrId.showErrorToView(false)
                    binding.tvRetireAsset.showErrorToView(false)
                    val apCode = if (maintenanceRequestId != 0) {
                        viewModel.getApCode()
                    } else {
                        null
                    }
                    // Shows the retire option only when the AP code's assetTypeId is 1 and the
                    // work order's unit has an in-service asset.
                    if (apCode?.assetTypeId == 1) {
                        val unitSpaceId = viewModel.isWorkOrderUnitHasInServiceAsset(
                            propertyId,
                            maintenanceRequestId
                        )
                        if (unitSpaceId != 0) {
                            isShowRetireAsset(true)
                            setRetireAsset()
                            viewModel.unitSpaceId = unitSpaceId
                        }
                    } else {
                        isShowRetireAsset(false)
                    }
                }
                else -> {

                }
            }
        })

        // On success the message dialog closes the screen. A materialId of -1 is logged as an
        // added material, and any other value as an edit.
        viewModel.sendMaterialApiStatus.observe(this, Observer { status ->
            if (status is SendMaterialApiStatus.InProgress) {
                showLoading(true)
            } else if (status is SendMaterialApiStatus.Success) {
                showLoading(false)
                showAlertDialog(status.message, true)
                if (status.materialId == -1) {
                    //Add Material
                    AnalyticsUtils.addAnalyticsEvent(
                        EFEventName.Material_Added.event,
                        AnalyticsUtils.logWorkOrderEventParams(
                            EFEventCategories.WORK_ORDER_TAB.category,
                            EFEventActions.Material_Added.action,
                            maintenanceRequestId
                        )
                    )
                } else {
                    //Edit Material
                    AnalyticsUtils.addAnalyticsEvent(
                        EFEventName.Material_Edited.event,
                        AnalyticsUtils.logWorkOrderEventParams(
                            EFEventCategories.WORK_ORDER_TAB.category,
                            EFEventActions.Material_Edited.action,
                            maintenanceRequestId
                        )
                    )
                }
            } else if (status is SendMaterialApiStatus.Failed) {
                showLoading(false)
                // A failed send shows the message but keeps the screen open so the user can retry.
                showAlertDialog(status.message)
            }
        })
    }

    /**
     * The setters below fall back to a placeholder string resource when called with no argument.
     */
    private fun setMaterial(materialName: String = getString(R.string.select_material)) {
        binding.tvMaterial.setTextToView(materialName)
    }

    internal fun setLocation(locationName: String = getString(R.string.select_location)) {
        binding.tvLocation.setTextToView(locationName)
    }

    /**
     * The default argument runs getCurrentDate on each call, so calling this with no argument also
     * resets postedOn to now.
     */
    private fun setSelectedDate(selectedDate: String = getCurrentDate()) {
        binding.tvPostDate.setTextToView(selectedDate)
    }

    internal fun setSerialId(serialNumber: String = getString(R.string.asset_serial_id)) {
        binding.tvAssetSerialOrId.setTextToView(serialNumber)
    }

    internal fun setRetireAsset(serialNumber: String = getString(R.string.do_not_retire_existing_asset)) {
        binding.tvRetireAsset.setTextToView(serialNumber)
    }

    /**
     * Showing the location view always resets the label to the placeholder. Callers that have a
     * real location set it afterwards.
     */
    private fun isShowLocationView(isShow: Boolean) {
        binding.tvLocation.visibility = isShow.visibleGone()
        if (isShow) {
            setLocation()
        }
    }

    internal fun isShowQuantityView(isShow: Boolean) {
        binding.rcvQuantity.visibility = isShow.visibleGone()
    }

    private fun isShowSerialNumberView(isShow: Boolean) {
        binding.tvAssetSerialOrId.visibility = isShow.visibleGone()
    }

    private fun isShowPostNowView(isShow: Boolean) {
        binding.groupPostNow.visibility = isShow.visibleGone()
    }

    internal fun isShowDateView(isShow: Boolean) {
        binding.tvPostDate.visibility = isShow.visibleGone()
    }

    private fun isShowServiceQuantityView(isShow: Boolean) {
        binding.etQuantity.visibility = isShow.visibleGone()
    }

    private fun isShowRetireAsset(isShow: Boolean) {
        binding.tvRetireAsset.visibility = isShow.visibleGone()
    }

    /**
     * Writes into the inner EditText of the quantity field. The default empty string clears any
     * earlier entry.
     */
    private fun setServiceQuantity(quantity: String = "") {
        binding.etQuantity.findViewById<EFCustomEditText>(
            R.id.editText
        ).setText(quantity)
    }

    private fun setPostNowSwitch(isSelect: Boolean) {
        binding.swPostNow.isChecked = isSelect
    }

    /**
     * True only when the switch is on and its group is visible. For example, an inventory material
     * on a property without tracking has the group hidden, so it counts as not posted even if the
     * switch is on.
     */
    internal fun getIsPosted(): Boolean {
        return if (binding.swPostNow.isChecked && binding.groupPostNow.visibility == View.VISIBLE) {
            true
        } else {
            false
        }
    }

    /**
     * Skips quietly if the loader has not been created yet.
     */
    private fun showLoading(isShow: Boolean) {
        if (this::circularProgressDialog.isInitialized) {
            if (isShow) {
                circularProgressDialog.show()
            } else {
                circularProgressDialog.dismiss()
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds, for example 5_999 ms becomes 5 s. It stores that in
     * postedOn and then formats it as MM_DD_YYYY in the device time zone.
     */
    private fun getCurrentDate(): String {
        val currentTime = System.currentTimeMillis() / 1000
        viewModel.material.postedOn = currentTime
        return currentTime.toWellFormattedDate(
            TimeZone.getDefault().id,
            EFConstants.MM_DD_YYYY
        )
    }

    /**
     * A postedOn of 0 or less counts as unset and falls back to now, which overwrites postedOn.
     */
    private fun setSavedPostDate() {
        val postedOn = viewModel.material.postedOn
        if (postedOn > 0) {
            setSelectedDate(postedOn.toWellFormattedDate(TimeZone.getDefault().id, EFConstants.MM_DD_YYYY))
        } else {
            setSelectedDate()
        }
    }
    /**
     * Both the request code and the result code must match, 1 for the material search and 101 for
     * the calendar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1 && resultCode == 1) {
            data?.extras?.let { bundle ->
                val apCode = bundle.getParcelable<ApCode>("apCode")
                apCode?.let {
                    // Only a different AP code clears the material and reloads the form. Picking
                    // the same code again keeps the current location, serial and date.
                    if (viewModel.isApCodeChanged(apCode.apCodeId)) {
                        binding.tvMaterial.showErrorToView(false)
                        viewModel.clearMaterial()
                        viewModel.setMaterial(apCode)
                    }
                }
            }
        } else if (requestCode == 101 && resultCode == 101) {

            if (data != null) {
                // Bundle.getLong returns 0 when the key is missing, which leaves postedOn at 0.
                data.extras?.let { bundle ->
                    val time = bundle.getLong("selectedDate")
                    // selectedDate is treated as milliseconds and divided by 1000 for both
                    // postedOn and the display.
                    viewModel.material.postedOn = time / 1000
                    setSelectedDate(
                        (time / 1000).toWellFormattedDate(
                            TimeZone.getDefault().id,
                            EFConstants.MM_DD_YYYY
                        )
                    )
                }
            }
        }
    }

    /**
     * Stores the picked location for saving, labels it with its remaining count, and passes that
     * location's assets to the quantity list.
     */
    private fun onLocationSelected(assetLocation: AssetLocation) {
        binding.tvLocation.showErrorToView(false)
        setLocation("${assetLocation.assetLocationName} (${assetLocation.totalCachedRemaining})")
        viewModel.material.assetLocationId = assetLocation.assetLocationId
        isShowQuantityView(true)

        val assets =
            viewModel.fetchAssetsFor(viewModel.material.apCodeId, assetLocation.assetLocationId)
        materialsQuantityAdapter.addAssets(assets)
    }

    /**
     * Keeps both values because save checks serialNumber and sends assetId.
     */
    private fun onAssetSelected(asset: FixedAsset) {
        binding.tvAssetSerialOrId.showErrorToView(false)
        viewModel.material.serialNumber = (asset.serialNumber)
        viewModel.assetId = asset.assetId
        setSerialId(asset.serialNumber)
    }

    /**
     * An assetId of 0 stands for the "do not retire" choice. It leaves retireAssetId at 0, so
     * saving without posting then needs a serial.
     */
    private fun onAssetRetire(asset: RetireAssetAdapter.RetireAssetItem) {
        binding.tvRetireAsset.showErrorToView(false)
        viewModel.retireAssetId = asset.fixedAsset.assetId

        if (asset.fixedAsset.assetId != 0) {
            setRetireAsset(asset.retireAssetLabel)
        } else {
            setRetireAsset("Do Not Retire Existing Asset")
        }
    }


    /**
     * Reads the text of the quantity field. For example, "2.5" gives 2.5f, while "" and any text
     * that fails to parse give 0f.
     */
    internal fun getServiceQuantity(): Float {
        val quantity = binding.etQuantity.getText()
        return try {
            if (quantity.isNotEmpty()) {
                quantity.toFloat()
            } else {
                0f
            }
        } catch (e: Exception) {
            0f
        }
    }

    /**
     * Shows a message with a neutral button that dismisses the dialog and, when isFinish is set,
     * closes the activity.
     */
    private fun showAlertDialog(message: String, isFinish: Boolean = false) {
        val customAlertDialog =
            CustomNativeAlertDialog(
                this,
                message = message
            )
        customAlertDialog.neutralBtnListener = object :
            CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                customAlertDialog.dismissDialog()
                if (isFinish) {
                    this@AddEditMaterialActivity.finish()
                }
            }
        }
        
        customAlertDialog.showDialog()
    }

    /**
     * IS_EDIT, PROPERTY_ID, MAINTENANCE_REQUEST_ID and MATERIAL are the intent extra keys read in
     * initializeViewBinding and initUi. PROPERTY_ID is also passed on to SearchMaterialActivity.
     */
    companion object {
        const val IS_EDIT = "isEdit"
        const val PROPERTY_ID = "propertyId"
        const val MAINTENANCE_REQUEST_ID = "maintenanceRequestId"
        const val MATERIAL = "material"
        const val FROM_MATERIAL_SCREEN = 108
    }
}
