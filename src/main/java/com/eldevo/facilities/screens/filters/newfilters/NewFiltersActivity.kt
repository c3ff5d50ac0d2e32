/*
 * Lets the user build a search filter for the tab named by the launching intent (my tasks,
 * inspections or work orders) and hands each choice to NewFiltersViewModel, which loads the saved
 * criteria from its repository. Chip lists for types, statuses and priorities are rebuilt from the
 * view model's defaults and marked selected from filtersCriteria; properties, buildings, users and
 * templates are shown as summaries or pills. A radio group switches between unit search and
 * reference search, which show or hide whole sections through updateUiFor and updateEditTextFor.
 * Unit and date choices come back from child screens through onActivityResult. The screen closes
 * with RESULT_OK when the view model's filter request succeeds, or when a matching EventBus event
 * arrives after a search.
 */
package com.eldevo.facilities.screens.filters.newfilters

import android.content.Intent
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PriorityFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter
import com.eldevo.facilities.databinding.ActivityNewFiltersBinding
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.screens.filters.customcalendar.CustomCalendarActivity
import com.eldevo.facilities.screens.search.SearchActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.PillAdapterCallBacks
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.CustomActivityStack
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.toDateTypeFilterOptionsTitle
import com.eldevo.facilities.utils.toPreferenceTab
import com.eldevo.facilities.utils.toWellFormattedDate
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@AndroidEntryPoint
class NewFiltersActivity : Hilt_NewFiltersActivity() {
    /**
     * Created in initializeViewBinding; every other method reads views through it, so none may run
     * before that.
     */
    private lateinit var binding: ActivityNewFiltersBinding
    /**
     * Holds filtersCriteria and all selections; the adapters' click callbacks push their selected
     * values here.
     */
    internal val viewModel: NewFiltersViewModel by viewModels()
    /**
     * Assigned only when the intent extra maps to a tab, so the launching intent must carry a
     * valid value or the first read in initUi throws.
     */
    lateinit var preferenceForTab: PreferenceForTab
    private lateinit var priorityFilterAdapter: PriorityFilterAdapter
    /**
     * Created only when the view model returns at least one default status, so callers check
     * isInitialized before using it.
     */
    lateinit var statusFilterAdapter: WorkOrderInspectionStatusFilterAdapter
    private lateinit var typeFilterAdapter: WorkOrderInspectionTypeFilterAdapter
    /**
     * Number of default status rows whose type is completed or cancelled, set in setStatuses and
     * compared in isCompletedAndCancelledSelected.
     */
    private var statusCountOfCmpCnl = 0

    internal lateinit var circularProgressDialog: EFCircularLoaderDialog
    /**
     * onEvent only closes the screen while this is true; nothing in this class sets it.
     */
    var isSearchClicked = false

    override fun initializeViewBinding() {
        // Set before anything else because the calendar intents below are built from this context
        // rather than from the activity itself.
        EFApplication.currentActivityContext = this
        intent.getIntExtra("PreferenceForTab", -1)
            .toPreferenceTab()?.let {
                preferenceForTab = it
            }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_filters)
        initUi()
    }

    private fun initUi() {
        circularProgressDialog = EFCircularLoaderDialog(
            this,
            binding.layoutLoadingViewContainer,
            binding.addEditMaterialBlurringIew as BlurringView,
            EFConstants.LoaderType.RED
        )
        // The tab must reach the view model before it loads filters, since later calls such as
        // getDefaultTypes and hasInspectionManagerContract depend on the loaded state.
        viewModel.setPreferenceForTabValue(preferenceForTab)
        viewModel.initializeAllFiltersFromRepository()
        binding.toolBar.setNavigationOnClickListener { finish() }
        setTypes()
        setStatuses()
        // The status adapter may not exist when the view model had no statuses, hence the
        // isInitialized guard; checking the box makes the adapter update its rows.
        binding.cbStatus.setOnCheckedChangeListener { _, isChecked ->
            if (::statusFilterAdapter.isInitialized)
                statusFilterAdapter.updateStatuses(isChecked)
        }
        setDateType()
        setPriorities()
        setProperties()
        setBuilding()
        setAssignedUsers()
        setTemplates()
        // A saved reference id other than -1 means the previous search was by reference, so the
        // second radio button is checked and the reference layout is shown.
        if (viewModel.filtersCriteria.referenceId != -1L) {
            binding.rgSearchBy.check(binding.rgSearchBy.getChildAt(1).id)
            updateUiFor(SearchType.REFERENCE, viewModel.preferenceForTab)
            updateEditTextFor(false)
        } else {
            binding.rgSearchBy.check(binding.rgSearchBy.getChildAt(0).id)
            updateUiFor(SearchType.UNIT, viewModel.preferenceForTab)
            updateEditTextFor(true)
        }
        // Attached after the initial check above, so that programmatic selection does not run the
        // listener's mode-switch logic during setup.
        binding.rgSearchBy.setOnCheckedChangeListener(SearchByCheckedChangeListener(binding, this))
        binding.ivDelete.setOnClickListener(ClearSearchClickListener(binding))
        binding.searchComponent.setOnClickListener(OpenUnitClickListener(binding, this))
        binding.tvDateRangeComponent.setOnBorderedTextViewClickListener(
            DateTypeClickListener(
                binding,
                this
            )
        )
        binding.tvTiming.setOnBorderedTextViewClickListener(TimingClickListener(binding, this))
        binding.tvStartDate.setOnBorderedTextViewClickListener(
            object : EFBorderedTextView.OnBorderedTextViewClickListener {
                override fun onBorderedTextViewClickListener() {
                    //Custom calendar
                    val intent = Intent(
                        EFApplication.currentActivityContext,
                        CustomCalendarActivity::class.java
                    )
                    // Both date fields open the same calendar screen with the current tab, the
                    // current start and end times and the date type; request code 1235 is read
                    // back in onActivityResult.
                    intent.putExtra("PreferenceForTab", preferenceForTab.ordinal)
                    intent.putExtra("START_DATE_TIME_IN_MILLS", viewModel.getStartDateTimeInMills())
                    intent.putExtra("END_DATE_TIME_IN_MILLS", viewModel.getEndDateTimeInMills())
                    intent.putExtra("DATE_TYPE_VALUE", viewModel.getDateTypeSelectedFilterOption()?.value)
                    startActivityForResult(intent, 1235)
                }
            })
        binding.tvEndDate.setOnBorderedTextViewClickListener(
            object : EFBorderedTextView.OnBorderedTextViewClickListener {
                override fun onBorderedTextViewClickListener() {
                    //Custom calendar
                    val intent = Intent(
                        EFApplication.currentActivityContext,
                        CustomCalendarActivity::class.java
                    )
                    intent.putExtra("PreferenceForTab", preferenceForTab.ordinal)
                    intent.putExtra("START_DATE_TIME_IN_MILLS", viewModel.getStartDateTimeInMills())
                    intent.putExtra("END_DATE_TIME_IN_MILLS", viewModel.getEndDateTimeInMills())
                    intent.putExtra("DATE_TYPE_VALUE", viewModel.getDateTypeSelectedFilterOption()?.value)
                    startActivityForResult(intent, 1235)
                }
            })
        binding.tvPropertiesComponent.onSingleClickListener = PropertyClickListener(this)
        binding.tvBuildingComponent.onSingleClickListener = BuildingSelectionClickListener(this)
        binding.tvAssignmentComponent.setOnBorderedTextViewClickListener(AssignedToClickListener(this))
        binding.tvTemplateComponent.setOnBorderedTextViewClickListener(TemplatesClickListener(this))
        // Runs after updateUiFor, so these per-tab visibility changes override the ones made for
        // the initial search mode.
        when (preferenceForTab) {
            PreferenceForTab.MY_TASKS -> {
                binding.tvHeaderTitle.text = getString(R.string.search_my_tasks)
                binding.rgSearchBy.visibility = View.GONE
                binding.groupAssignment.visibility = View.GONE
                binding.groupTemplate.visibility = View.GONE
                // When the view model reports an inspection manager contract, the status list and
                // its checkbox are hidden and the list loses its layout manager.
                if (viewModel.hasInspectionManagerContract()) initializeAndShowStatusGroup(false)
            }
            PreferenceForTab.INSPECTIONS -> {
                binding.tvHeaderTitle.text = getString(R.string.search) + " " + getString(R.string.inspections)
                binding.groupType.visibility = View.GONE
                binding.groupPriorities.visibility = View.GONE
                binding.cbStatus.visibility = View.GONE
                binding.groupTemplate.visibility = View.GONE
            }
            else -> {
                //empty
            }
        }
        binding.btnSearch.setOnClickListener(SearchClickListener(binding, this))
        binding.etSearch.addTextChangedListener(SearchTextWatcher(binding, this))
        binding.etSearch.setOnTouchListener(SearchDrawableTouchListener(binding, this))
        // Tapping the loader container closes the soft keyboard for whichever view holds focus.
        binding.layoutLoadingViewContainer.setOnClickListener {
            this@NewFiltersActivity.closeKeyBoard(currentFocus?.windowToken)
        }
    }

    /**
     * Opens SearchActivity for unit selection, limited to the properties chosen in the filter or,
     * when none are chosen, the current properties stored in preferences. The result arrives in
     * onActivityResult under the unit category's request code.
     */
    internal fun openUnitSelectionScreen() {
        val intent = Intent(
            this,
            SearchActivity::class.java
        )
        intent.putExtra("dataType", EFConstants.SearchDataCategory.UNIT)
        intent.putExtra("isFromFilter", isFromFilter)
        val selectedPropertyList =
            if (viewModel.getSelectedPropertiesFromFilter().isNotEmpty()) viewModel.getSelectedPropertiesFromFilter()
            else ArrayList<Int>().apply { addAll(getCurrentPropertiesFromPrefs().toList()) }
        intent.putIntegerArrayListExtra(
            "propertyList",
            selectedPropertyList
        )
        // The current unit id is passed so the search screen can start from the saved selection.
        intent.putExtra("searchKaeyword", viewModel.filtersCriteria.propertyUnitUnitSpaceId)
        startActivityForResult(intent, EFConstants.SearchDataCategory.UNIT.category)
    }

    /**
     * Moves the cursor to the end of the new text so further typing appends.
     */
    internal fun setUnitTitle(unitTitle: String) {
        binding.etSearch.setText(unitTitle)
        binding.etSearch.setSelection(unitTitle.length)
    }

    /**
     * Builds the type chips: each default row whose value appears in filtersCriteria.typeIds is
     * marked selected before the adapter is created.
     */
    private fun setTypes() {
        initializeAndShowTypeGroup(true)
        val defaultTypes = viewModel.getDefaultTypes()
        viewModel.filtersCriteria.typeIds.forEach { id ->
            defaultTypes.forEach { row ->
                if (id == row.value) {
                    row.isSelected = true
                }
            }
        }
        typeFilterAdapter = WorkOrderInspectionTypeFilterAdapter(
            defaultTypes,
            onWorkOrderInspectionTypeClickListener
        )
        binding.rvType.adapter = typeFilterAdapter
    }

    private val onWorkOrderInspectionTypeClickListener =
        object : WorkOrderInspectionTypeFilterAdapter.OnWorkOrderInspectionTypeClickedListener {
            override fun onTypeClick(
                typeList: ArrayList<WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow>
            ) {
                // On the my tasks tab, selecting the last type row clears every selected priority.
                // Indexing size - 1 assumes the adapter always reports at least one row.
                if (preferenceForTab == PreferenceForTab.MY_TASKS) {
                    if (typeList[typeList.size - 1].isSelected) {
                        priorityFilterAdapter.resetPrioritySelectedList()
                    }
                }
                // The view model receives the values of the selected rows in list order; an empty
                // list is passed when nothing is selected.
                viewModel.setTypes(typeList.filter { it.isSelected }.map { it.value }.toCollection(arrayListOf()))
            }
        }

    private val onWorkOrderInspectionStatusClickListener =
        object : WorkOrderInspectionStatusFilterAdapter.OnWorkOrderInspectionStatusClickedListener {

            override fun onStatusClick(
                statusList: ArrayList<WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow>
            ) {
                // Assigning isChecked runs the checkbox listener set in initUi whenever the state
                // actually changes, so the adapter's updateStatuses is called with the new value.
                binding.cbStatus.isChecked = isCompletedAndCancelledSelected(statusList)
                // Ids and titles are filtered from the same list in the same order, so position n
                // of each list refers to the same status.
                viewModel.setStatuses(
                    statusList.filter { it.isSelected }.map { it.value }.toCollection(arrayListOf()),
                    statusList.filter { it.isSelected }.map { it.statusTitle }.toCollection(arrayListOf())
                )
            }
        }

    /**
     * Called when a priority is picked: if no work order type is selected, every default type
     * except the last is selected and pushed to the adapter. With three defaults, the first two
     * become selected and the third stays off. An empty default list would throw at the last-index
     * access.
     */
    private fun setTypeOnPrioritySelection() {
        if (!typeFilterAdapter.isWorkOrderTypeSelected()) {
            val defaultTypes = viewModel.getDefaultTypes()
            defaultTypes.forEach {
                it.isSelected = true
            }
            defaultTypes[defaultTypes.size - 1].isSelected = false
            typeFilterAdapter.addTypes(defaultTypes)
        }
    }

    /**
     * The horizontal layout manager is attached only while the group is shown; hiding detaches it
     * by setting null.
     */
    private fun initializeAndShowTypeGroup(isShow: Boolean) {
        binding.rvType.layoutManager = if (isShow) LinearLayoutManager(this@NewFiltersActivity,
            LinearLayoutManager.HORIZONTAL, false) else null
        binding.groupType.visibility = isShow.visibleGone()
    }

    /**
     * Builds the status chips from the view model's defaults, marking those in
     * filtersCriteria.statusIds. When there are no defaults, no adapter is created and the status
     * group is hidden.
     */
    private fun setStatuses() {
        initializeAndShowStatusGroup(true)
        val defaultStatuses = viewModel.getDefaultStatuses()
        if (defaultStatuses.size > 0) {
            viewModel.filtersCriteria.statusIds.forEach { id ->
                defaultStatuses.forEach { row ->
                    if (id == (row.value)) {
                        row.isSelected = true
                    }
                }
            }
            // Counted once from the defaults so that isCompletedAndCancelledSelected can tell
            // whether the selection is exactly the completed and cancelled set.
            statusCountOfCmpCnl = defaultStatuses
                .filter { row -> row.statusTypeId == WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.COMPLETED.value || row.statusTypeId == WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.CANCELLED.value }.size
            statusFilterAdapter = WorkOrderInspectionStatusFilterAdapter(
                defaultStatuses,
                onWorkOrderInspectionStatusClickListener
            )
            binding.rvStatus.adapter = statusFilterAdapter
        }
        binding.groupStatuses.visibility = if (defaultStatuses.size > 0) View.VISIBLE else View.GONE
        // The checkbox is touched only while visible, so one hidden earlier stays hidden. With an
        // empty default list, the checkbox made visible above becomes GONE again.
        if (findViewById<AppCompatCheckBox>(R.id.cbStatus).visibility == View.VISIBLE) {
            binding.cbStatus.visibility = if (defaultStatuses.size > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * With a saved date type, its title is shown and the timing row is revealed and filled.
     * Without one, only the placeholder text is set and the timing row keeps its current
     * visibility.
     */
    private fun setDateType() {
        viewModel.getDateTypeSelectedFilterOption()?.let {
            binding.tvDateRangeComponent.setTextToView(it.value.toDateTypeFilterOptionsTitle())
            isShowTimingLayout(isShow = true)
            setTiming()
        } ?: run {
            binding.tvDateRangeComponent.setTextToView(getString(R.string.select_date_type))
        }
    }

    private fun setTiming() {
        viewModel.getTimingSelectedFilterOption()?.let {
            binding.tvTiming.setTextToView(it.getTimingFilterOptionText())
            // Only a custom range needs explicit start and end dates, so the date row is revealed
            // just for that option.
            if (it == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE) {
                isShowDateView(true)
                setStartAndEndDate()
            }
        } ?: run {
            // With no saved timing, anytime is written into the view model as well as shown, so
            // the criteria always carry a timing once a date type exists.
            viewModel.setTimeTypeId(EFTimeFilterBottomSheet.TimingFilterOptions.ANYTIME.value)
            binding.tvTiming.setTextToView(EFTimeFilterBottomSheet.TimingFilterOptions.ANYTIME.getTimingFilterOptionText())
        }
    }

    /**
     * A time of -1 means no date has been chosen; the field then shows the date format pattern in
     * upper case as a placeholder instead of a formatted date.
     */
    private fun setStartAndEndDate() {
        binding.tvStartDate.setTextToView(
            if (viewModel.getStartDateTimeInMills() != -1L) viewModel.getStartDateTimeInMills().toWellFormattedDate(
                TimeZone.getDefault().id,
                EFConstants.MMM_DD_YYYY
            ) else EFConstants.MM_DD_YYYY.uppercase(Locale.getDefault()))
        binding.tvEndDate.setTextToView(
            if (viewModel.getEndDateTimeInMills() != -1L) viewModel.getEndDateTimeInMills().toWellFormattedDate(
                TimeZone.getDefault().id,
                EFConstants.MMM_DD_YYYY
            ) else EFConstants.MM_DD_YYYY.uppercase(Locale.getDefault()))
    }


    private fun isShowTimingLayout(isShow: Boolean) {
        binding.timingLayout.visibility = isShow.visibleGone()
    }

    private fun initializeAndShowStatusGroup(isShow: Boolean) {
        binding.rvStatus.layoutManager =
            if (isShow) LinearLayoutManager(this@NewFiltersActivity,
                LinearLayoutManager.HORIZONTAL, false) else null
        binding.groupStatuses.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.cbStatus.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds the priority chips and replaces the previous adapter. The optional property id list
     * is passed to the view model's getDefaultPriorities; initUi passes an empty list.
     */
    internal fun setPriorities(selectedPropertyIdList: ArrayList<Int> = ArrayList()) {
        initializeAndShowPriorityGroup(true)
        val defaultPriorities = viewModel.getDefaultPriorities(selectedPropertyIdList)
        viewModel.filtersCriteria.priorityIds.forEach { id ->
            defaultPriorities.forEach { row ->
                if (id.toInt() == row.value) {
                    row.isSelected = true
                }
            }
        }
        priorityFilterAdapter = PriorityFilterAdapter(
            defaultPriorities,
            onPriorityTypeClickListener
        )
        binding.rvPriority.adapter = priorityFilterAdapter
    }

    private val onPriorityTypeClickListener =
        object : PriorityFilterAdapter.OnPriorityTypeClickedListener {
            override fun onPriorityClick(priorityList: ArrayList<PriorityFilterAdapter.PriorityFilterTypeRow>) {
                // On the my tasks and work orders tabs, choosing any priority makes sure some work
                // order type is selected too.
                if (preferenceForTab == PreferenceForTab.MY_TASKS || preferenceForTab == PreferenceForTab.WORK_ORDERS) {
                    if (priorityList.any { it.isSelected }) {
                        setTypeOnPrioritySelection()
                    }
                }
                viewModel.setPriorities(priorityList.filter { it.isSelected }.map { it.value }
                    .toCollection(arrayListOf()))
            }
        }

    /**
     * Shows the placeholder when no property is selected; otherwise shows one pill per selected
     * property, using an empty list when the view model finds no names.
     */
    internal fun setProperties() {
        val selectedProperties = viewModel.getSelectedPropertiesFromFilter()
        if (selectedProperties.isEmpty()) {
            binding.tvPropertiesComponent.setTextToView(getString(R.string.select_properties))
        } else {
            val list: MutableList<KeyValueModel> = viewModel.getPropertyNameFor(selectedProperties)
                ?.map { data ->
                    KeyValueModel(
                        data.propertyId,
                        data.propertyName
                    )
                }?.toMutableList() ?: arrayListOf()
            binding.tvPropertiesComponent.setAdapter(list,
                object : PillAdapterCallBacks {
                    override fun onRemove(modelProperty: KeyValueModel) {
                        // Removes the id from the list returned by getSelectedPropertiesFromFilter
                        // and then rechecks whether the building group should show.
                        selectedProperties.remove(modelProperty.id)
                        buildingVisibility()
                    }

                    override fun onUpdate() {
                        // Rebuilds the pills from the view model and rechecks building visibility.
                        setProperties()
                        buildingVisibility()
                    }
                })
        }
    }

    /**
     * Shows the building placeholder or the selected buildings as pills; removing a pill needs no
     * extra work here, and an update rebuilds the pills.
     */
    internal fun setBuilding() {
        viewModel.getSelectedBuildingsFromFilter().apply {
            if (this.isEmpty()) {
                binding.tvBuildingComponent.setTextToView(getString(R.string.select_buildings))
            } else {
                binding.tvBuildingComponent.setAdapter(
                    this,
                    object : PillAdapterCallBacks {
                        override fun onUpdate() {
                            setBuilding()
                        }

                        override fun onRemove(modelProperty: KeyValueModel) {
                            //empty
                        }
                    })
            }
        }
    }

    fun setAssignedUsers() {
        viewModel.getAssignedToUserIds().apply {
            // Zero users shows a prompt and more than one a generic label; exactly one shows that
            // user's name from the view model.
            val title = when {
                this.isEmpty() -> getString(R.string.select_users)
                this.size > 1 -> getString(R.string.multiple_users)
                else -> viewModel.getUserNameFor(this[0])
            }
            binding.tvAssignmentComponent.setTextToView(title)
        }
    }

    fun setTemplates() {
        viewModel.getSelectedTemplates().apply {
            val title = when {
                this.isEmpty() -> getString(R.string.select_template)
                this.size > 1 -> getString(R.string.multiple_template)
                else -> this[0].second
            }
            binding.tvTemplateComponent.setTextToView(title)
        }
    }

    private fun initializeAndShowPriorityGroup(isShow: Boolean) {
        binding.rvPriority.layoutManager =
            if (isShow) LinearLayoutManager(this@NewFiltersActivity,
                LinearLayoutManager.HORIZONTAL,
                false) else null
        binding.groupPriorities.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * A request in progress shows the loader; success also sets RESULT_OK and closes the screen;
     * failure only hides the loader and leaves the screen open.
     */
    override fun observeViewModel() {
        viewModel.filterAPICall.observe(this) {
            when (it) {
                is FilterApiState.InProgress -> {
                    showLoading(true)
                }
                is FilterApiState.Success -> {
                    showLoading(false)
                    setResult(RESULT_OK)
                    finish()
                }
                is FilterApiState.Failed -> {
                    showLoading(false)
                }
            }
        }
        // The search button is enabled with a red tint only while the view model reports a valid
        // filter, and is disabled with a dimmed tint otherwise.
        viewModel.isFilterValid.observe(this) {
            if (it) {
                binding.btnSearch.isEnabled = true
                binding.btnSearch.backgroundTintList = ContextCompat.getColorStateList(this,
                    R.color.red)
            } else {
                binding.btnSearch.isEnabled = false
                binding.btnSearch.setBackgroundTintList(ContextCompat.getColorStateList(this,
                    R.color.blackOpacity))
            }
        }
    }

    fun isShowDateView(isShow: Boolean) {
        binding.dateLayout.visibility = isShow.visibleGone()
    }

    /**
     * True only when the number of selected rows equals statusCountOfCmpCnl and every selected row
     * is completed or cancelled. With two completed and one cancelled default, selecting exactly
     * those three gives true, selecting two gives false, and selecting any other status gives
     * false. When no such defaults exist, an empty selection also gives true.
     */
    fun isCompletedAndCancelledSelected(statusList: ArrayList<WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow>): Boolean {
        val selectedStatuses = statusList.filter { it.isSelected }
        if (selectedStatuses.size == statusCountOfCmpCnl) {
            if (selectedStatuses.filter { row ->
                    row.statusTypeId == WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.COMPLETED.value
                            || row.statusTypeId == WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.CANCELLED.value
                }.size == selectedStatuses.size) {
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored. Unit results must be wrapped in the "Extras" bundle,
        // while calendar results are read from the intent's own extras.
        data?.let {
            val extras = it.getBundleExtra("Extras")
            if (extras != null) {
                if (requestCode == EFConstants.SearchDataCategory.UNIT.category) {
                    if (resultCode == RESULT_OK) {
                        // The returned unit's id is used twice: once to look up its display number
                        // and once to store it in the criteria.
                        val unitData = extras.getParcelable<ModelUnits>("object")
                        unitData?.let { data ->
                            setUnitTitle(viewModel.getUnitNumberFor(data.propertyUnitUnitSpaceId))
                            viewModel.setUnit(data.propertyUnitUnitSpaceId)
                        }
                    }
                }
            }
            if (requestCode == 1235) {
                if (resultCode == RESULT_OK) {
                    // Missing calendar extras fall back to the created date type and to -1 for
                    // both times, which the date fields show as placeholders.
                    viewModel.setDateTypeId(it.getIntExtra("DATE_TYPE_VALUE",
                        EFDateTypeFilterBottomSheet.DateTypeFilterOptions.CREATED.value))
                    viewModel.setStartDateTimeInMills(
                        it.getLongExtra("START_DATE_TIME_IN_MILLS", -1L))
                    viewModel.setEndDateTimeInMills(
                        it.getLongExtra("END_DATE_TIME_IN_MILLS", -1L))
                    // Only the two date fields are refreshed; the date type label set in
                    // setDateType is not redrawn here.
                    setStartAndEndDate()
                }
            }
        }
    }

    private fun showLoading(show: Boolean) {
        // The observer can report a state before initUi has created the loader, so calls made then
        // do nothing.
        if (::circularProgressDialog.isInitialized) {
            when (show) {
                true -> {
                    circularProgressDialog.show()
                }
                else -> {
                    circularProgressDialog.dismiss()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restored on every resume because other screens can replace the shared context while this
        // one is in the background.
        EFApplication.currentActivityContext = this
        CustomActivityStack.getActivityStack().clear()
        // onResume runs on every return to the screen, so the check stops a second registration on
        // the event bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every event posted to the default bus; only the string "swipe_refresh_work_done"
     * has an effect, and only after a search was started, closing the screen with RESULT_OK.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (event is String) {
            if (event.isNotEmpty() && event == "swipe_refresh_work_done" &&
                isSearchClicked) {
                showLoading(false)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Unit mode allows up to 999 characters and shows the sections that apply to the tab;
     * reference mode allows 19 characters and hides every filter section, leaving only the search
     * field.
     */
    internal fun updateUiFor(searchType: SearchType, preferenceForTab: PreferenceForTab) {
        when (searchType) {
            SearchType.UNIT -> {
                binding.etSearch.filters = arrayOf(InputFilter.LengthFilter(999))
                when (preferenceForTab) {
                    PreferenceForTab.MY_TASKS -> {
                        binding.groupType.visibility = View.VISIBLE
                        binding.groupPriorities.visibility = View.VISIBLE
                    }
                    PreferenceForTab.INSPECTIONS -> {
                        binding.cbStatus.visibility = View.GONE
                        binding.groupStatuses.visibility = View.VISIBLE
                    }
                    PreferenceForTab.WORK_ORDERS -> {
                        binding.cbStatus.visibility = View.VISIBLE
                        binding.groupType.visibility = View.VISIBLE
                        binding.groupPriorities.visibility = View.VISIBLE
                        binding.groupStatuses.visibility = View.VISIBLE
                        binding.groupTemplate.visibility = View.VISIBLE
                    }
                    else -> {
                        // For tabs not listed above, the timing and date rows are shown only when
                        // a timing id other than -1 is saved.
                        if (viewModel.filtersCriteria.timingId != -1) {
                            binding.timingLayout.visibility = View.VISIBLE
                            binding.dateLayout.visibility = View.VISIBLE
                        }
                    }
                }
                binding.groupDate.visibility = View.VISIBLE
                binding.groupProperties.visibility = View.VISIBLE
                binding.groupAssignment.visibility = View.VISIBLE
                // The building group depends on the base property having buildings, so it is not
                // simply made visible like the other groups.
                buildingVisibility()
            }
            SearchType.REFERENCE -> {
                binding.etSearch.filters = arrayOf(InputFilter.LengthFilter(19))
                binding.groupType.visibility = View.GONE
                binding.groupPriorities.visibility = View.GONE
                binding.groupStatuses.visibility = View.GONE
                binding.cbStatus.visibility = View.GONE
                binding.groupDate.visibility = View.GONE
                binding.timingLayout.visibility = View.GONE
                binding.dateLayout.visibility = View.GONE
                binding.groupProperties.visibility = View.GONE
                binding.groupAssignment.visibility = View.GONE
                binding.groupTemplate.visibility = View.GONE
                binding.groupBuilding.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the building group only when the view model finds at least one building for the base
     * property; a null or empty result hides it.
     */
    internal fun buildingVisibility() {
        val baseProparty = viewModel.getBaseProparty()
        binding.groupBuilding.visibility =
            if (viewModel.fetchAllPropertyBuildingsWithPropartyName(baseProparty)?.isNotEmpty() == true)
                View.VISIBLE else View.GONE
    }

    /**
     * Unit mode makes the field a read-only button that opens unit search and shows the saved
     * unit's number. Reference mode makes it an editable numeric field that shows any saved
     * reference id with an end-side drawable, or empty text with a hint.
     */
    internal fun updateEditTextFor(isForUnit: Boolean) {
        when {
            isForUnit -> {
                // Overwritten by the next call, so the field ends up showing the number for the
                // saved unit id.
                setUnitTitle(getString(R.string.search))
                setUnitTitle(
                    viewModel.getUnitNumberFor(
                        viewModel.filtersCriteria.propertyUnitUnitSpaceId))
                binding.etSearch.inputType = InputType.TYPE_CLASS_TEXT
                binding.etSearch.isClickable = true
                binding.etSearch.isFocusable = false
                binding.etSearch.isCursorVisible = false
                binding.etSearch.setOnClickListener { openUnitSelectionScreen() }
            }
            else -> {
                if (viewModel.filtersCriteria.referenceId != -1L) {
                    setUnitTitle(viewModel.filtersCriteria.referenceId.toString())
                    binding.etSearch.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        ContextCompat.getDrawable(this,
                            R.drawable.wrong_black),
                        null)
                } else {
                    setUnitTitle("")
                    binding.etSearch.hint = getString(R.string.search)
                }
                binding.etSearch.inputType = InputType.TYPE_CLASS_NUMBER
                binding.etSearch.isFocusable = true
                binding.etSearch.isFocusableInTouchMode = true
                binding.etSearch.isClickable = true
                binding.etSearch.isCursorVisible = true
                // Replaces the unit mode listener, so tapping the field no longer opens unit
                // search.
                binding.etSearch.setOnClickListener(NoOpClickListener)
            }
        }
    }

    /**
     * On a touch-down outside the focused text field, the field loses focus and the keyboard is
     * hidden. Bounds and touch point are both in screen coordinates, and the event is still passed
     * on to the normal handling.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            //Hide keyboard when touch outside of keyboard and searchField
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * The two search modes chosen with the search-by radio group; each maps to a layout in
     * updateUiFor.
     */
    enum class SearchType {
        UNIT,
        REFERENCE
    }
    /**
     * Sent to SearchActivity as "isFromFilter" when opening unit selection.
     */
    val isFromFilter: Boolean = true
}
