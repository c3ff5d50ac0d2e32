/*
 * Shows a calendar where the user picks a start and end day for a filter, and a header that opens
 * a sheet for choosing the date type. onCreate reads the starting range and date type from the
 * intent, builds the presenter, and installs the day and month-header binders. The presenter
 * decides which days are start, middle or end and calls back into this view to set up the
 * calendar, show the chosen dates, toggle the Done button and move focus. `isDisable` is shared by
 * the binder, the click handler and the date-type sheet: while the type is CREATED, days after the
 * presenter's today are dimmed and ignore clicks. Done or Cancel ends the screen, and Done returns
 * the range under the same extra keys it was read from.
 */
package com.eldevo.facilities.screens.filters.customcalendar

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.customcalendar.model.CalendarDay
import com.eldevo.facilities.ui.customcalendar.model.CalendarMonth
import com.eldevo.facilities.ui.customcalendar.model.DayOwner
import com.eldevo.facilities.ui.customcalendar.ui.DayBinder
import com.eldevo.facilities.ui.customcalendar.ui.MonthHeaderFooterBinder
import com.eldevo.facilities.ui.customcalendar.ui.ViewContainer
import com.eldevo.facilities.ui.customcalendar.utils.getYearMonth
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.utils.headerTitleToSmallCase
import com.eldevo.facilities.utils.setTextAndBackgroundColor
import com.eldevo.facilities.utils.toDateTypeFilterOptions
import com.eldevo.facilities.utils.toPreferenceTab
import java.util.Locale
import kotlinx.android.synthetic.main.activity_custom_calendar.*
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.TextStyle

/**
 * Implements the presenter's view contract and handles the Reset, Done and Cancel button clicks
 * through its own onClick.
 */
class CustomCalendarActivity : BaseActivity(), View.OnClickListener, CustomCalendarContract.View {
    lateinit var context: Context
    lateinit var presenter: CustomCalendarContract.Presenter
    lateinit var preferenceForTab: PreferenceForTab
    /**
     * True only while the date type is CREATED. It is set from the intent and again when the sheet
     * returns a type, and read on every day bind and day click.
     */
    var isDisable = false
    /**
     * Both range values stay -1 when the intent has no such extra, and are passed to the presenter
     * as they are.
     */
    private var startDateTimeInMills: Long = -1
    private var endDateTimeInMills: Long = -1
    /**
     * Used to format month headers and weekday names. It is assigned before the binders are
     * installed, because they read it when they bind.
     */
    private lateinit var defaultDocale: Locale
    private lateinit var dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_calendar
        )
        context = this
        initializePreferenceFromIntent()
        // initializePreferenceFromIntent calls finish() and returns early on a bad extra, which
        // leaves dateTypeFilterOptions unset. Building the presenter anyway would read that
        // lateinit field and throw.
        if (isFinishing) return
        presenter = CustomCalendarPresenterImpl(
            this,
            startDateTimeInMills,
            endDateTimeInMills,
            dateTypeFilterOptions
        )
        btnDone.text = context.resources.getString(R.string.done).capitalize()

        defaultDocale = getLocale()

        //Set the Arrow for View
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.arrow_drop_down)
        // getDrawable can return null; the header then shows no arrow instead of failing.
        if (drawable != null) {
            DrawableCompat.setTint(
                drawable,
                resources.getColor(R.color.mine_shaft, theme)
            )
            txtHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        btnReset.setOnClickListener(this)
        btnDone.setOnClickListener(this)
        txtCancel.setOnClickListener(this)

        //setforStartDate
        txtStartDate.findViewById<EFTextView>(R.id.tvBorderedViewText)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s14sp))
        txtStartDate.headerTitleToSmallCase()
        //setforEndDate
        txtEndDate.findViewById<EFTextView>(R.id.tvBorderedViewText)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s14sp))
        txtEndDate.headerTitleToSmallCase()
        //remove Mandatory Icon
        txtStartDate.removeMandatoryFieldIcon()
        txtEndDate.removeMandatoryFieldIcon()
        //Calender View Changes
        calenderView.dayBinder = object : DayBinder<ViewContainer> {

            //Save reference of Selected days for Calender
            var firstSelectedView: LinearLayout?= null
            // Both references live in the binder object, so they persist across every bind call
            // and always point at the last-bound start and end containers.
            var endSelectedView: LinearLayout?= null
            // Called only when a new container is needed.
            override fun create(view: View) = ViewContainer(view)

            // Called every time we need to reuse a container.
            override fun bind(container: ViewContainer, day: CalendarDay) {
                val textView = container.view.findViewById<TextView>(R.id.txtDay)
                val linearLayoutCalendarDay = container.view.findViewById<LinearLayout>(R.id.llCalendarDay)

                //Reset textView and background
                textView.text = null
                // Containers are recycled between days, so text, background and alpha are cleared
                // first. Otherwise a reused view would keep the previous day's number or
                // highlight.
                textView.background = null
                textView.alpha = 1f
                // Days owned by the neighbouring months stay blank and unhighlighted, but still
                // get the click listener set below.
                if (day.owner == DayOwner.THIS_MONTH) {
                    textView.text = day.day.toString()
                    if (isDisable) {
                        // The check is strictly after, so today keeps full alpha. With today the
                        // 10th and type CREATED, the 11th onward are drawn at 0.5 alpha.
                        if (day.date.isAfter(presenter.getTodayDate())) {
                            textView.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.mine_shaft
                                )
                            )
                            textView.alpha = 0.5f
                        } else {
                            textView.alpha = 1f
                        }
                    }
                    // The checks run in the order start, middle, end, so the first one the
                    // presenter confirms decides the look.
                    if (presenter.isStartDateSelected(day)) {
                        val startSelectedBackground =
                            ContextCompat.getDrawable(context, R.drawable.calendar_range_selection)
                        startSelectedBackground?.let {
                            // The start day uses the same range shape as the end day, turned 180
                            // degrees so it faces the other way.
                            getRotateDrawable(startSelectedBackground, 180.0f)
                        }?.let {
                            textView.setTextAndBackgroundColor(
                                ContextCompat.getColor(context, R.color.white),
                                it
                            )
                            firstSelectedView = linearLayoutCalendarDay
                        }
                    } else if (presenter.isMiddleDate(day)) {
                        val mediumSelectedColor = ContextCompat.getColor(context, R.color.mine_shaft
                        )
                        val mediumSelectedBackground =
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.calendar_middle_range_selection
                            )!!
                        textView.setTextAndBackgroundColor(
                            mediumSelectedColor,
                            mediumSelectedBackground
                        )
                    } else if (presenter.isEndDateSelected(day)) {
                        val endSelectedBackground =
                            ContextCompat.getDrawable(context, R.drawable.calendar_range_selection)
                        endSelectedBackground?.let {
                            textView.setTextAndBackgroundColor(
                                ContextCompat.getColor(context, R.color.white),
                                it
                            )
                            endSelectedView = linearLayoutCalendarDay
                            // Gives the remembered start container and this end container the
                            // middle-range band under their caps. If no start container has been
                            // bound yet, only the end gets the band.
                            firstSelectedView?.setBackgroundResource(R.drawable.calendar_middle_range_selection)
                            endSelectedView?.setBackgroundResource(R.drawable.calendar_middle_range_selection)
                        }
                    } else {
                        textView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.mine_shaft
                            )
                        )
                        // Once the presenter reports no selection, the bands left on the
                        // remembered containers are removed.
                        if (presenter.isStartAndEndDateEmpty()){
                            firstSelectedView?.setBackgroundResource(0)
                            endSelectedView?.setBackgroundResource(0)
                        }
                    }
                }
                //Added clickListener on Day View
                textView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Matches the dimming above: while the type is CREATED, a click on a
                            // day after today is dropped before it reaches the presenter.
                            if (isDisable && day.date.isAfter(presenter.getTodayDate())) return
                            presenter.onRangeSelection(day)
                            // The old bands are cleared right away. They come back only when a
                            // later bind reaches an end day again.
                            firstSelectedView?.setBackgroundResource(0)
                            endSelectedView?.setBackgroundResource(0)
                        }
                    }
                )
            }
        }
        //Calender Header Month Binder
        calenderView.monthHeaderBinder = object : MonthHeaderFooterBinder<ViewContainer> {

            // Called only when a new container is needed.
            override fun create(view: View) = ViewContainer(view)

            // Called every time we need to reuse a container.
            override fun bind(container: ViewContainer, month: CalendarMonth) {
                // The month name is lowercased and then capitalised, so an all-caps name becomes
                // e.g. "March". A space and the year are then appended.
                val header = ((
                        month.yearMonth.month.getDisplayName(
                            TextStyle.FULL,
                            defaultDocale
                        ).toLowerCase().capitalize()
                        ) + " ") + month.year
                container.view.findViewById<EFTextView>(R.id.txtHeaderMonth).text = header
            }
        }
        txtHeader.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val dateTypeFilterBottomSheet = EFDateTypeFilterBottomSheet(preferenceForTab, presenter.getDateTypeFilterOptions())
                dateTypeFilterBottomSheet.dateTypeCompletionListener = object : EFDateTypeFilterBottomSheet.DateTypeCompletionListener{
                    override fun onSelected(dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions) {
                        // Updated before the presenter is told, so the redraw that follows already
                        // uses the new disable rule.
                        isDisable = dateTypeFilterOptions == EFDateTypeFilterBottomSheet.DateTypeFilterOptions.CREATED
                        // Must run before setDateTypeFilterOptions overwrites the old value. The
                        // selection is reset only when the type actually changes; picking the same
                        // type keeps the range.
                        if (presenter.getDateTypeFilterOptions() != dateTypeFilterOptions) {
                            presenter.resetCalendarSelection()
                        }

                        presenter.setDateTypeFilterOptions(dateTypeFilterOptions)
                        presenter.calendarSetup(dateTypeFilterOptions , true)
                    }

                }
                dateTypeFilterBottomSheet.show(supportFragmentManager)
            }

        })

    }



    /**
     * On an unknown tab or date type, this calls finish() and returns early. The later fields are
     * then never assigned, so onCreate checks isFinishing before using them.
     */
    private fun initializePreferenceFromIntent() {
        val preferenceTap =
            intent.getIntExtra("PreferenceForTab", -1).toPreferenceTab() ?: return finish()
        preferenceForTab = preferenceTap
        // A missing extra defaults to CREATED's value. A value that toDateTypeFilterOptions cannot
        // map still ends the screen.
        intent.getIntExtra(
                "DATE_TYPE_VALUE",
                EFDateTypeFilterBottomSheet.DateTypeFilterOptions.CREATED.value
            ).toDateTypeFilterOptions()
            ?.let {
                dateTypeFilterOptions = it
            } ?: return finish()
        startDateTimeInMills = intent.getLongExtra("START_DATE_TIME_IN_MILLS", -1)
        endDateTimeInMills = intent.getLongExtra("END_DATE_TIME_IN_MILLS", -1)
        // Same rule as the date-type sheet listener: only CREATED disables days after today.
        isDisable = (dateTypeFilterOptions == EFDateTypeFilterBottomSheet.DateTypeFilterOptions.CREATED)
    }

    /**
     * The presenter passes strings it has already formatted; they are written into the bordered
     * text of each field.
     */
    override fun showSelectedStartAndEndDate(startDate: String, endDate: String) {
        txtStartDate.findViewById<EFTextView>(R.id.tvBorderedViewText).text = startDate
        txtEndDate.findViewById<EFTextView>(R.id.tvBorderedViewText).text = endDate
    }

    /**
     * A null view or an unlisted id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnReset -> {
                presenter.resetCalendarSelection()
            }
            R.id.txtCancel -> {
                presenter.onCancelClick()
            }
            R.id.btnDone -> {
                presenter.onDoneClick()
            }
        }
    }

    override fun notifyCalendarAdapter() {
        // Uses a safe call on the synthetic view.
        calenderView?.notifyCalendarChanged()
    }

    override fun setupCalendar(
        startMonth: YearMonth,
        endMonth: YearMonth,
        firstDayOfWeek: DayOfWeek
    ) {
        // The start and end months bound the months the calendar can show, and the weekday sets
        // the first column.
        calenderView.setup(startMonth, endMonth, firstDayOfWeek)
    }

    override fun scrollToCurrentMonth(today: LocalDate?) {
        // A null date means the calendar stays where it is.
        today?.let { calenderView.scrollToMonth(it.getYearMonth()) }
    }

    /**
     * The colour and the enabled and clickable flags change together, so the button's look always
     * matches whether it responds.
     */
    override fun enableDoneButton() {
        btnDone.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        btnDone.isEnabled = true
        btnDone.isClickable = true
    }

    override fun disableDoneButton() {
        btnDone.setBackgroundColor(ContextCompat.getColor(this, R.color.calendar_disable_button))
        btnDone.isEnabled = false
        btnDone.isClickable = false
    }

    /**
     * When focused, the border and header turn black and the value takes the unselected colour.
     * When unfocused, these colours swap.
     */
    override fun focusOnStartDate(isFocus: Boolean) {
        if (isFocus) {
            txtStartDate.setBorderColor(ContextCompat.getColor(context, R.color.black))
            txtStartDate.findViewById<EFTextView>(R.id.tvHeaderTitle).setTextColor(ContextCompat.getColor(context, R.color.black))
            txtStartDate.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextColor(ContextCompat.getColor(context, R.color.text_unSelected))
        } else {
            txtStartDate.setBorderColor(ContextCompat.getColor(context, R.color.text_unSelected))
            txtStartDate.findViewById<EFTextView>(R.id.tvHeaderTitle).setTextColor(ContextCompat.getColor(context, R.color.text_unSelected))
            txtStartDate.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    /**
     * Same colour scheme as focusOnStartDate, applied to the end-date field.
     */
    override fun focusOnEndDate(isFocus: Boolean) {
        if (isFocus) {
            txtEndDate.setBorderColor(ContextCompat.getColor(context, R.color.black))
            txtEndDate.findViewById<EFTextView>(R.id.tvHeaderTitle).setTextColor(ContextCompat.getColor(context, R.color.black))
            txtEndDate.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextColor(ContextCompat.getColor(context, R.color.text_unSelected))
        } else {
            txtEndDate.setBorderColor(ContextCompat.getColor(context, R.color.text_unSelected))
            txtEndDate.findViewById<EFTextView>(R.id.tvHeaderTitle).setTextColor(ContextCompat.getColor(context, R.color.text_unSelected))
            txtEndDate.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    override fun finishScreenWithResult(isResultOk: Boolean) {
        if (isResultOk) {
            // Reuses the launching intent, so any other extras it carried go back with the result.
            // The keys match those read in initializePreferenceFromIntent.
            val resultIntent = intent
            resultIntent.putExtra("START_DATE_TIME_IN_MILLS", presenter.getStartDateTimeInMills())
            resultIntent.putExtra("END_DATE_TIME_IN_MILLS", presenter.getEndDateTimeInMills())
            resultIntent.putExtra("DATE_TYPE_VALUE", presenter.getDateTypeFilterOptions().value)
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            // A cancel carries no data, so the caller keeps its earlier range.
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun showSelectedDateType(selectedDateType: String) {
    txtHeader.text = (resources.getString(R.string.date) + " ") + selectedDateType
    }


    /**
     * Wraps the drawable in a one-layer LayerDrawable whose draw rotates the canvas about the
     * centre of d's bounds. Save and restore keep the rotation from affecting later drawing on the
     * same canvas. The pivot uses integer division, so a width of 41 gives a pivot x of 20.
     */
    fun getRotateDrawable(d: Drawable, angle: Float): Drawable? {
        val arD = arrayOf(d)
        return object : LayerDrawable(arD) {
            override fun draw(canvas: Canvas) {
                canvas.save()
                canvas.rotate(
                    angle,
                    (d.bounds.width() / 2).toFloat(),
                    (d.bounds.height() / 2).toFloat()
                )
                super.draw(canvas)
                canvas.restore()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, it records itself as the app's current activity in
        // EFApplication.
        EFApplication.currentActivityContext = this
    }

    /**
     * Returns the narrow weekday form in the default locale, such as a single letter in English.
     */
    private fun getDisplayName(dayOfWeek: DayOfWeek): String {
        return dayOfWeek.getDisplayName(TextStyle.NARROW, defaultDocale)
    }
}
