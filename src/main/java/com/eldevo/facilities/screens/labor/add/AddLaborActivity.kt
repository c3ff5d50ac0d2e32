/*
 * Hosts the form for adding a labor entry to a maintenance request, or editing one that already
 * exists. onCreate reads the launch extras and decodes any existing labor from JSON. setUp then
 * fills the form either from that labor or with today's date, and setUpListener wires the
 * employee, date, time and type pickers. Every picker change calls checkSaveButtonStatus. Done
 * runs isValid and then makeSendLaborAPI, which merges the chosen days and times through the view
 * model before saving. The is12hr flag, fixed in setUp, decides whether start and end clock times
 * or a single total duration are required.
 */
package com.eldevo.facilities.screens.labor.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.activity.viewModels
import androidx.core.util.valueIterator
import androidx.fragment.app.DialogFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.EFTime
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.models.workorder.maintenancerequests.LaborType
import com.eldevo.facilities.screens.labor.calendar.CustomCalendarActivity
import com.eldevo.facilities.screens.labor.list.LaborListActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.ui.time_picker.TimePickerDialog
import com.eldevo.facilities.ui_updated.EFATextViewWithBorder
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.toWellFormattedDate
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_add_labor.*
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * None of the fields below go into saved state; on recreation onCreate rereads the intent and
 * setUp rebuilds the form from the labor or from today.
 */
@AndroidEntryPoint
class AddLaborActivity : Hilt_AddLaborActivity() {

    companion object {
        /**
         * The extra keys written here ("timeZoneName", "labors", "createdOn" and the rest) must
         * match the ones onCreate reads. Passing a null labor JSON string opens the screen in add
         * mode; a non-null one opens it in edit mode.
         */
        fun getIntent(
            ctx: Context,
            maintenanceRequestId: Int,
            propertyId: Int,
            timeZone: String,
            labor: String? = null,
            companyEmployeeId : Int,
            workOrderCreatedOn: Long
        ) = Intent(ctx, AddLaborActivity::class.java)
            .putExtra("maintenanceRequestId", maintenanceRequestId)
            .putExtra("propertyId", propertyId)
            .putExtra("timeZoneName", timeZone)
            .putExtra("labors", labor)
            .putExtra("companyEmployeeId", companyEmployeeId)
            .putExtra("createdOn", workOrderCreatedOn)
    }

    private var maintenanceRequestId: Int = 0
    private var propertyId:Int = 0
    /**
     * Decoded from the "labors" extra; it stays null in add mode and is only read, never changed,
     * after onCreate.
     */
    private var labor: Labor? = null
    private var workOrderCreatedOn: Long = 0
    private var companyEmployeeId:Int = 0
    var isEdit: Boolean = false
    private lateinit var circularProgressDialog: EFCircularLoaderDialog
    var is12hr: Boolean = true
    var isOverTimeHolidayAllowed: Boolean = true
    /**
     * Epoch seconds for the chosen start and end days, with -1 meaning not chosen yet; isValid
     * accepts only values above zero.
     */
    var startDate = -1L;var endDate = -1L
    /**
     * startTime and endTime are only checked for validity in 12-hour mode, and totalTime only when
     * is12hr is false.
     */
    var startTime: EFTime = EFTime(0, 0, true);var endTime:EFTime = EFTime(0, 0, true);var totalTime:EFTime = EFTime(0, 0, true)
    /**
     * Both calendar launches use request code 101, so this flag is set just before each launch to
     * tell onActivityResult which day the result belongs to.
     */
    var isStartDateDialog :Boolean = true
    private var employeeName:String = ""

    private val viewModel: AddLaborViewModel by viewModels()

    /**
     * Zone id of the property, used to read and write every stored datetime; it is empty when the
     * extra is missing.
     */
    private var timeZone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_labor)
        maintenanceRequestId = intent.getIntExtra("maintenanceRequestId", 0)
        propertyId = intent.getIntExtra("propertyId", 0)
        timeZone = intent.getStringExtra("timeZoneName") ?: ""
        workOrderCreatedOn = intent.getLongExtra("createdOn",0)
        // Gson returns null for a null JSON string, so a missing "labors" extra leaves labor null
        // and puts the screen in add mode.
        labor = Gson().fromJson(intent.getStringExtra("labors"), Labor::class.java)
        companyEmployeeId = intent.getIntExtra("companyEmployeeId",0)
        isEdit = labor != null
        // setUp must follow the extra reads because it branches on isEdit and labor. It also runs
        // before setUpListener, so radio buttons checked during setUp fire no listener yet.
        setUp()
        setUpListener()
    }

    fun setUp()
    {
        etDescription?.movementMethod = ScrollingMovementMethod()
        // Returning false lets the EditText handle the touch normally. Blocking the ancestors from
        // intercepting lets the multi-line field scroll its own text.
        etDescription?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(p0: View, p1: MotionEvent): Boolean {
                etDescription.isCursorVisible = true
                etDescription.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
        // In edit mode the mode comes from the stored labor's showTime, defaulting to true. A new
        // entry takes the property's setting instead. The mode then stays fixed for the screen's
        // lifetime.
        is12hr = if(isEdit){
           labor?.showTime ?: true
        }else{
            viewModel.isLaborTime12Hr(propertyId)
        }
        isOverTimeHolidayAllowed = viewModel.isPermissionOfLogOvertimeOrHoliday()
        // 12-hour mode shows the start and end time fields; the other mode shows only the total
        // duration field.
        group12hr.visibility = if(is12hr) View.VISIBLE else View.GONE
        tvTotalTime.visibility = if(!is12hr) View.VISIBLE else View.GONE
        // The loader is built here, which is why showLoading checks isInitialized before using it.
        circularProgressDialog = EFCircularLoaderDialog(
            this,
            root,
            labor_blurringView as BlurringView,
            EFConstants.LoaderType.RED
        )
        if(isEdit){
            labor?.let {
                // The employee saved on the labor replaces the companyEmployeeId taken from the
                // intent.
                companyEmployeeId = it.companyEmployeeId ?: 0
                employeeName = it.employeeName ?: ""
                tvSelectEmployee.text = employeeName
                val employeeType = labor?.maintenanceRequestLaborTypeId
                // A null or unknown type id falls through to Regular.
                when (employeeType) {
                    LaborType.Overtime.value -> {
                        radioOverTime.isChecked = true
                    }
                    LaborType.Holiday.value -> {
                        radioHoliday.isChecked = true
                    }
                    else -> {
                        radioRegular.isChecked = true
                    }
                }
                // getDate yields a pair of epoch seconds and display text, or null. On null,
                // startDate stays -1 and the form stays invalid until a day is picked. A missing
                // datetime is passed as 0.
                var date = viewModel.getDate(
                    labor?.laborStartDatetime ?: 0,
                    timeZone
                )
                date?.let {
                    startDate = it.first
                    tvStartDate.text = it.second
                }
                date = viewModel.getDate(
                    labor?.laborEndDatetime ?: 0,
                    timeZone
                )
                date?.let {
                    endDate = it.first
                    tvEndDate.text = it.second
                }
                startTime = viewModel.getEFTime(labor?.laborStartDatetime ?: 0,timeZone)
                if(startTime.isValid()){
                    // Shown as two-digit hours and minutes with an AM or PM suffix taken from the
                    // a flag; for example hr 9, min 5 with a true gives "09:05" and AM.
                    tvStartTime.text = String.format("%02d:%02d",startTime.hr,startTime.min)
                    tvStartTime.setRightText(getString(if(startTime.a) R.string.am else R.string.pm))
                    tvStartTime.setRightTextVisible(true)
                }

                var time = viewModel.getEFTime(
                    labor?.laborEndDatetime ?: 0,
                    timeZone
                );endTime = time
                if(endTime.isValid()){
                    tvEndTime.text =
                        String.format("%02d:%02d", endTime.hr, endTime.min)
                    tvEndTime.setRightText(
                        getString(
                            if (endTime.a) R.string.am else R.string.pm
                        )
                    )
                    tvEndTime.setRightTextVisible(true)
                }
                time = viewModel.getEFTime(
                    labor?.laborEndDatetime ?: 0,
                    timeZone
                );endTime = time
                if(endTime.isValid()){
                    tvEndTime.text =
                        String.format("%02d:%02d", endTime.hr, endTime.min)
                    tvEndTime.setRightText(
                        getString(
                            if (endTime.a) R.string.am else R.string.pm
                        )
                    )
                    tvEndTime.setRightTextVisible(true)
                }
                // The stored total string is parsed into an EFTime; 2 hours 30 minutes is shown as
                // "02h:30m".
                time = viewModel.getEFTimeTotal(
                    labor?.totalLabor ?: ""
                );totalTime = time
                if(totalTime.isValid()){
                    tvTotalTime.text =
                        String.format("%02dh:%02dm", totalTime.hr, totalTime.min)
                }
                etDescription.setText(labor?.services ?: "")
            }
            // Needed because the radio and picker listeners that normally refresh the Done button
            // are not attached yet.
            checkSaveButtonStatus()
        }else{
            // Without the overtime or holiday permission, new entries can only be Regular, which
            // is preselected.
            radioHoliday.visibility = if(isOverTimeHolidayAllowed) View.VISIBLE else View.GONE
            radioOverTime.visibility = if(isOverTimeHolidayAllowed) View.VISIBLE else View.GONE
            radioRegular.isChecked = true
            // Date().time is in milliseconds, so dividing by 1000 gives the epoch seconds getDate
            // expects. Both start and end default to today's day.
            var date = viewModel.getDate(
                Date().time / 1000,
                timeZone
            )
            date?.let {
                startDate = it.first
                tvStartDate.text = it.second
                endDate = it.first
                tvEndDate.text = it.second
            }
        }
    }

    private fun showLoading(show:Boolean=true)
    {
        // Guards calls made before setUp has created the loader.
        if(::circularProgressDialog.isInitialized){
            if(show) circularProgressDialog.show()else circularProgressDialog.dismiss()
        }
    }

    /**
     * Moving focus to laySubRoot takes it off the description field, then the soft keyboard is
     * hidden using that field's window token.
     */
    private fun closeKeyboard() {
        this.laySubRoot.requestFocus()
        val imm: InputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etDescription.windowToken, 0)
    }

    fun setUpListener()
    {
        // Done is never disabled, only restyled by checkSaveButtonStatus, so it must run
        // validation again before sending.
        btnDone.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(isValid()){
                    //when got true, send the labor
                    makeSendLaborAPI()
                }
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        // Each type radio only refreshes the Done button; the chosen type is read later by
        // getTimeType.
        radioRegular.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkSaveButtonStatus()
            }
        })
        radioOverTime.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkSaveButtonStatus()
            }
        })
        radioHoliday.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkSaveButtonStatus()
            }
        })
        toolBar.setNavigationOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        // The employee list is taken from the first current property. If getModelProperty returns
        // null, no sheet opens. A selection stores the name and id used in the request, then
        // refreshes the Done button.
        tvSelectEmployee.onEFATextBorderedClickListener = (object: EFATextViewWithBorder.EFATextBorderedListener{
            override fun onClickListener() {
                getModelProperty()?.let {property->
                    EFNewAssignToBottomSheet(
                        null,
                        property,
                        true,
                        title = getString(R.string.select_employee)
                    ).apply {
                        onAssignmentSelectionListener = object : EFNewAssignToBottomSheet.OnAssignmentSelectionListener {
                            override fun onAssignmentSelected(assignment: ModelAssignedToUser?) {
                                assignment?.let {user->
                                    this@AddLaborActivity.tvSelectEmployee.text = user.nameFull
                                    employeeName = user.nameFull
                                    companyEmployeeId = user.assignedToUserId
                                    checkSaveButtonStatus()
                                }
                            }

                        }
                        show(
                            supportFragmentManager, ""
                        )
                    }
                }
            }

        })
        // Opens the calendar with the current start day preselected and the work order's creation
        // value as begin_date. The result returns through onActivityResult with request code 101.
        tvStartDate.onEFATextBorderedClickListener = (object : EFATextViewWithBorder.EFATextBorderedListener{
            override fun onClickListener() {
                isStartDateDialog = true
                startActivityForResult(
                    Intent(this@AddLaborActivity, CustomCalendarActivity::class.java)
                        .putExtra(
                            "prevSelectedDate",
                            startDate
                        ).putExtra(
                            "begin_date",
                            workOrderCreatedOn
                        ),
                    101
                )
            }

        })
        tvStartTime.onEFATextBorderedClickListener = (object: EFATextViewWithBorder.EFATextBorderedListener{
            override fun onClickListener() {
                // The dialog title switches between a clock-time title and a total-time title
                // depending on the mode.
                val title = if(is12hr) R.string.select_time else R.string.total_time
                 // The picker starts at the current startTime. On confirm it writes the picked
                 // time to the label in the same format as setUp, dismisses itself and refreshes
                 // the Done button.
                 TimePickerDialog(
                    getString(title),
                    is12hr,
                     startTime ,
                    object : TimePickerDialog.Callback {
                        override fun onClick(time: EFTime, dialog: DialogFragment) {
                            tvStartTime.text = String.format("%02d:%02d", time.hr, time.min)
                            tvStartTime.setRightText(getString(if(time.a) R.string.am else R.string.pm))
                            tvStartTime.setRightTextVisible(true)
                            dialog.dismiss()
                            checkSaveButtonStatus()
                        }
                    }
                ).show(this@AddLaborActivity.supportFragmentManager, "TimePickerDialog")
            }
        })
        tvEndDate.onEFATextBorderedClickListener = (object : EFATextViewWithBorder.EFATextBorderedListener{
            override fun onClickListener() {
                // Sends the chosen start day as begin_date, or the work order's creation value if
                // no start day exists yet.
                isStartDateDialog = false
                startActivityForResult(
                    Intent(this@AddLaborActivity, CustomCalendarActivity::class.java)
                        .putExtra(
                            "prevSelectedDate",
                            endDate
                        ).putExtra(
                            "begin_date",
                            if(startDate == -1L) workOrderCreatedOn else startDate
                        ),
                    101
                )
            }

        })
        tvEndTime.onEFATextBorderedClickListener = (object : EFATextViewWithBorder.EFATextBorderedListener{
            override fun onClickListener() {
                val title = if(is12hr) R.string.select_time else R.string.total_time
                // The picker starts at endTime; its callback mirrors the start time picker but
                // writes to the end time label.
                TimePickerDialog(
                    getString(title),
                    is12hr,
                    endTime ,
                    object : TimePickerDialog.Callback {
                        override fun onClick(time: EFTime, dialog: DialogFragment) {
                            tvEndTime.text = String.format("%02d:%02d", time.hr, time.min)
                            tvEndTime.setRightText(getString(if(time.a) R.string.am else R.string.pm))
                            tvEndTime.setRightTextVisible(true)
                            dialog.dismiss()
                            checkSaveButtonStatus()
                        }
                    }
                ).show(this@AddLaborActivity.supportFragmentManager, "TimePickerDialog")
            }
        })
        tvTotalTime.onEFATextBorderedClickListener = (object : EFATextViewWithBorder.EFATextBorderedListener{
            override fun onClickListener() {
                val title = if(is12hr) R.string.select_time else R.string.total_time
                TimePickerDialog(
                    getString(title),
                    is12hr,
                    totalTime ,
                    object : TimePickerDialog.Callback {
                        override fun onClick(time: EFTime, dialog: DialogFragment) {
                            // Unlike the clock-time pickers, this callback stores the picked value
                            // in totalTime, which is what isValid and makeSendLaborAPI read in
                            // 24-hour mode.
                            totalTime = time
                            tvTotalTime.text = String.format("%02dh:%02dm", time.hr, time.min)
                            dialog.dismiss()
                            checkSaveButtonStatus()
                        }
                    }
                ).show(this@AddLaborActivity.supportFragmentManager, "TimePickerDialog")
            }
        })
        etDescription?.movementMethod = ScrollingMovementMethod()
        etDescription?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(p0: View, p1: MotionEvent): Boolean {
                etDescription.isCursorVisible = true
                etDescription.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
        // When the description loses focus, the keyboard is hidden.
        otfDescription.editText?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    closeKeyboard()
                }
            }
        }
    }

    /**
     * Builds a fresh Labor from the screen's state rather than changing the decoded one, then
     * validates the date order before calling the view model.
     */
    private fun makeSendLaborAPI() {
        showLoading()
        var laborModel = Labor()
        // combineDateTime joins a day, stored as seconds, with an EFTime in the property zone. The
        // !! on the next lines relies on it returning non-null.
        laborModel.laborStartDatetime = viewModel.combineDateTime(startDate,startTime,timeZone)
        laborModel.laborEndDatetime = viewModel.combineDateTime(endDate,endTime, timeZone)
        // In 12-hour mode the total is worked out from the start and end datetimes. Otherwise the
        // picked duration is sent as a string without AM or PM.
        laborModel.totalLabor = if(is12hr)viewModel.getTotalTime(laborModel.laborStartDatetime!!,laborModel.laborEndDatetime!!) else totalTime.toStringWithoutAMPM()
        laborModel .services = etDescription.text.toString()
        laborModel.maintenanceRequestId = maintenanceRequestId
        laborModel.companyEmployeeId = companyEmployeeId
        laborModel.maintenanceRequestLaborTypeId = getTimeType()
        laborModel.employeeName = employeeName
        laborModel.showTime = is12hr
        // Edits carry the existing id and laborId. The third argument, labor != null, tells
        // actionAddLabor this is an edit.
        if(isEdit){
            laborModel.id = labor?.id ?: 0
            laborModel.laborId = labor?.laborId
        }
        // If the view model rejects the start and end order, the loader is hidden and a validation
        // alert is shown without any request being made.
        if(viewModel.isValidStartEndDate(laborModel.laborStartDatetime !!,laborModel.laborEndDatetime !!)){
            // On success the launching intent is returned with RESULT_FROM_ADDEDIT so the labor
            // list can refresh. On failure the server message is shown. The loader is hidden on
            // both paths.
            viewModel.actionAddLabor(laborModel ,propertyId, labor != null) { message, isStatusOK ->

                if(isStatusOK){
                    // finish this activity and refresh the LaborListActivity
                    setResult(LaborListActivity.RESULT_FROM_ADDEDIT,intent)
                    finish()
                }else{
                    showAlertScreen(message)
                }
                showLoading(false)
            }
        }else{
            showLoading(false)
            showAlertScreen(getString(R.string.labor_date_validtion))
        }
    }

    private fun showAlertScreen(message: String?) {
        // A null message falls back to the generic failed string.
        val msg = if (message != null) message else getString(R.string.failed)
        CustomNativeAlertDialog(
            this@AddLaborActivity,
            message = msg,
            neutralButtonTitle = getString(R.string.ok)
        ).apply {
            neutralBtnListener = object :
                CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    dismissDialog()
                }
            }
            showDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 101 with a result is handled; a cancelled calendar, which returns null
        // data, changes nothing.
        if (requestCode == 101 && null != data) {
            // getLong yields a primitive, so the let runs whenever extras exist. A missing key
            // reads as 0, which formats to the epoch day rather than being skipped.
            data.extras?.getLong("selectedDate")?.let { pickedDate ->
                val sdf = pickedDate.toWellFormattedDate(
                    TimeZone.getDefault().id,
                    EFConstants.MM_DD_YYYY
                )
                // The calendar returns midnight in the device zone; the shown day is kept as
                // midnight in the property zone, where combineDateTime reads the day.
                val selectedDate = SimpleDateFormat(EFConstants.MM_DD_YYYY).apply { timeZone = TimeZone.getTimeZone(this@AddLaborActivity.timeZone) }
                    .parse(sdf, ParsePosition(0))?.time?.div(1000) ?: 0L
                // Routes the shared result to whichever date field launched the calendar. A failed
                // parse stores 0, which isValid rejects.
                if(isStartDateDialog) {
                    tvStartDate.text = sdf
                    startDate = selectedDate
                }else{
                    tvEndDate.text = sdf
                    endDate = selectedDate
                }
                checkSaveButtonStatus()
            }
        }

    }

    fun checkSaveButtonStatus()
    {
        // Only the background changes between active and disabled styles; the button stays
        // clickable either way.
        btnDone.background = getDrawable((if(isValid()) R.drawable.radius_8_red else R.drawable.radius_8_disable))
    }

    /**
     * Requires a selected employee, a checked type and both days. 12-hour mode also needs valid
     * start and end times; the other mode needs a valid total instead.
     */
    fun isValid():Boolean
    {
        return if(is12hr){
            tvSelectEmployee.isValid() && isTimeTypeValid() && startDate > 0 && endDate > 0 && startTime.isValid() && endTime.isValid()
        }else{
            tvSelectEmployee.isValid() && isTimeTypeValid() && startDate > 0 && endDate > 0 && totalTime.isValid()
        }

    }

    private fun isTimeTypeValid():Boolean
    {
        return radioRegular.isChecked || radioOverTime.isChecked || radioHoliday.isChecked
    }

    private fun getTimeType():Int
    {
        // Checked in order Overtime, Holiday, then Regular as the default, so Regular is sent even
        // if no radio is checked.
        val model = if(radioOverTime.isChecked)
            LaborType.Overtime
        else if(radioHoliday.isChecked)
            LaborType.Holiday
        else
            LaborType.Regular
        return  model.value
    }

    fun getModelProperty():ModelProperty?
    {
        val list = PropertyDao.fetchCurrentProperties()!!
        // valueIterator walks the current-properties SparseArray in ascending key order, so this
        // returns the property with the lowest key.
        return list.valueIterator().next()
    }

}
