/*
 * Hosts a month calendar for picking one date and returns it to the caller in milliseconds.
 * onCreate reads the previous and begin dates from the intent and builds the presenter from the
 * previous one. It then installs day and month-header binders on the CalendarView. The day binder
 * asks the presenter which cells are selected, today or out of range, and sends taps back to it.
 * The presenter drives the screen through the View methods, which set up and refresh the calendar,
 * toggle the done bar and button, and finish with the chosen milliseconds.
 */
package com.eldevo.facilities.screens.labor.calendar

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFBottomTemplate
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.customcalendar.CalendarView
import com.eldevo.facilities.ui.customcalendar.model.CalendarDay
import com.eldevo.facilities.ui.customcalendar.model.CalendarMonth
import com.eldevo.facilities.ui.customcalendar.model.DayOwner
import com.eldevo.facilities.ui.customcalendar.ui.DayBinder
import com.eldevo.facilities.ui.customcalendar.ui.MonthHeaderFooterBinder
import com.eldevo.facilities.ui.customcalendar.ui.ViewContainer
import com.eldevo.facilities.ui.customcalendar.utils.getYearMonth
import com.eldevo.facilities.utils.setTextAndBackgroundColor
import com.eldevo.facilities.utils.toPx

import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.TextStyle

@Suppress("DEPRECATION")
class CustomCalendarActivity : BaseActivity(), CustomCalendarContract.View {


    private lateinit var context: Context
    private lateinit var presenter: CustomCalendarContract.Presenter
    /**
     * Date from PREV_DATE, or -1 when the extra is absent; it is used only to construct the
     * presenter.
     */
    private var startDateTimeInMills: Long = -1
    /**
     * Earliest pickable date from BEGIN_DATE, -1 when absent. Only the exact value 0 turns the
     * range check off, so the -1 default still bounds days below by getLocalDateFromLong(-1) and
     * above by today.
     */
    private var beginDate:Long = -1L
    private lateinit var defaultDocale: Locale
    /**
     * Cell edge length read from an integer resource; it is passed through toPx each time a
     * selected or today cell is resized.
     */
    var dateSize:Int =0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_date_calendar)
        context = this
        dateSize = resources.getInteger(R.integer.date_size)

        // The done bar stays hidden until showSelectedDate receives a non-empty string.
        showDoneButton(false)
        if (intent.hasExtra(PREV_DATE)) {
            startDateTimeInMills = intent.getLongExtra(PREV_DATE, -1)
        }
        if (intent.hasExtra(BEGIN_DATE)) {
            beginDate = intent.getLongExtra(BEGIN_DATE, -1)
        }
        // Built only after the extras are read, because it receives startDateTimeInMills.
        presenter = CustomCalendarPresenterImpl(this, startDateTimeInMills)
        this@CustomCalendarActivity.findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<EFBorderLessButton>(R.id.btnDone).text =
            context.resources.getString(R.string.save)
        this@CustomCalendarActivity.findViewById<EFTextView>(R.id.tvHeaderTitle).text =
            context.resources.getString(R.string.select_date)

        // Must be assigned before the month header binder first runs, since that binder reads this
        // lateinit field to name each month.
        defaultDocale = this.getLocale()

        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<EFBorderLessButton>(R.id.btnDone)
            .setOnClickListener {
                presenter.onDoneClick()
            }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }

        // Set DayBinder interface
        findViewById<CalendarView>(R.id.calenderView).dayBinder =
            object : DayBinder<ViewContainer> {
                // Store the reference of the first selected LinearLayout to
                // unselect it again, when another date is selected.
                var firstSelectedView: LinearLayout? = null

                override fun create(view: View): ViewContainer = ViewContainer(view)

                // Runs for each cell shown and on every rebind, so it first clears the text and
                // background left over from a recycled view. Days owned by neighbouring months
                // stay blank but still get the click listener below.
                override fun bind(container: ViewContainer, day: CalendarDay) {
                    val textView = container.view.findViewById<EFTextView>(R.id.txtDay)
                    val linerLayoutCalendarDay = container.view.findViewById<LinearLayout>(R.id.llCalendarDay)
                    textView.text = null
                    textView.background = null
                    if (day.owner == DayOwner.THIS_MONTH) {
                        textView.text = day.day.toString()
                        // Days before beginDate or after today are tinted mine_shaft at half
                        // opacity, and other days get full opacity. With beginDate at 0 this block
                        // is skipped and alpha is not touched.
                        if (beginDate != 0L ) {
                            if(day.date.isBefore(presenter.getLocalDateFromLong(beginDate)) || day.date.isAfter(presenter.getTodayDate()))
                            {
                                textView.setTextColor(ContextCompat.getColor(context, R.color.mine_shaft))
                                textView.setAlpha(0.5f);
                            }
                            else {

                                textView.setAlpha(1f);
                            }
                        }
                        // Selection takes precedence over today. A selected cell gets the
                        // selection drawable with white text; otherwise today's cell gets the
                        // today drawable. Either way its LinearLayout is resized to dateSize and
                        // stored in firstSelectedView.
                        if (presenter.isDateSelected(day)) {

                            ContextCompat.getDrawable(context, R.drawable.calender_day_selection)
                                ?.let { dateSelectionBackground ->
                                    textView.setTextAndBackgroundColor(
                                        textColor = ContextCompat.getColor(
                                            context,
                                            R.color.white
                                        ), background = dateSelectionBackground
                                    )
                                    firstSelectedView = linerLayoutCalendarDay
                                    firstSelectedView?.layoutParams?.height =
                                        context.toPx(dateSize)
                                    firstSelectedView?.layoutParams?.width =
                                        context.toPx(dateSize)
                                }
                        } else if (presenter.isToday(day)) {
                            ContextCompat.getDrawable(context, R.drawable.calender_day_today)
                                ?.let { todayDateBackground ->
                                    textView.setTextAndBackgroundColor(
                                        textColor = ContextCompat.getColor(
                                            context,
                                            R.color.mine_shaft
                                        ), background = todayDateBackground
                                    )
                                    firstSelectedView = linerLayoutCalendarDay
                                    firstSelectedView?.layoutParams?.height = context.toPx(dateSize)
                                    firstSelectedView?.layoutParams?.width = context.toPx(dateSize)
                                }
                        } else {
                            textView.setTextColor(ContextCompat.getColor(context, R.color.mine_shaft))
                            // When the presenter reports no chosen date, the background of the
                            // last stored cell is cleared on this rebind.
                            if (presenter.isDateEmpty()) {
                                firstSelectedView?.setBackgroundResource(0)
                            }

                        }
                    }

                    // Taps on days outside beginDate..today are ignored unless beginDate is 0. Any
                    // other tap reports the day to the presenter and then clears the stored cell's
                    // background so the old highlight goes away.
                    textView.setOnClickListener {
                        if (beginDate != 0L && (day.date.isBefore(presenter.getLocalDateFromLong(beginDate)) || day.date.isAfter(presenter.getTodayDate()))) {}
                        else {

                            presenter.onDateSelection(day)
                            firstSelectedView?.setBackgroundResource(0)

                        }
                    }
                }
            }


        // Set MonthHeaderBinder interface
        findViewById<CalendarView>(R.id.calenderView).monthHeaderBinder =
            object : MonthHeaderFooterBinder<ViewContainer> {
                override fun create(view: View): ViewContainer = ViewContainer(view)

                override fun bind(container: ViewContainer, month: CalendarMonth) {
                    // The display name is lowercased, its first letter is upper-cased and the year
                    // is appended after a space, so a name returned as "MARCH" is shown as "March"
                    // followed by month.year.
                    val monthTitle =
                        "${
                            month.yearMonth.month.getDisplayName(TextStyle.FULL, defaultDocale)
                                .toLowerCase()
                                .capitalize()
                        } ${month.year}"
                    container.view.findViewById<EFTextView>(R.id.txtHeaderMonth).text = monthTitle
                }
            }


    }

    /**
     * Shows or hides the bottom card and its shadow line together.
     */
    private fun showDoneButton(isVisible: Boolean) {
        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<CardView>(R.id.cardBottom).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<View>(R.id.shadowLine).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Writes the date text and shows the done bar only for a non-empty string, so "" hides it
     * again.
     */
    override fun showSelectedDate(date: String) {
        findViewById<EFTextView>(R.id.txtDate).text = date
        showDoneButton(date.isNotEmpty())

    }

    override fun notifyCalendarAdapter() {
        // Rebinds the cells, which re-runs the day binder against the presenter's current
        // selection.
        findViewById<CalendarView>(R.id.calenderView)?.notifyCalendarChanged()
    }

    override fun setupCalendar(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {

        findViewById<CalendarView>(R.id.calenderView).setup(startMonth, endMonth, firstDayOfWeek)
    }

    /**
     * A null date leaves the scroll position unchanged.
     */
    override fun scrollToCurrentMonth(today: LocalDate?) {
        today?.let {
            findViewById<CalendarView>(R.id.calenderView).scrollToMonth(it.getYearMonth())
        }
    }

    /**
     * Colour, enabled and clickable are changed together so the button's look matches whether it
     * accepts taps; disableDoneButton mirrors this with the disabled colour.
     */
    override fun enableDoneButton() {
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(
            R.id.btnDone).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
        )
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(
            R.id.btnDone).isEnabled = true
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(
            R.id.btnDone).isClickable = true
    }

    override fun disableDoneButton() {
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(
            R.id.btnDone).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.calendar_disable_button
                )
        )
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(
            R.id.btnDone).isEnabled = false
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(
            R.id.btnDone).isClickable = false
    }

    /**
     * On success it puts the presenter's milliseconds under SELECTED_DATE in the launching intent
     * and returns it with result code GET_SELECTED_DATE (101). Without that, no result is set, so
     * the caller gets Android's default cancelled result.
     */
    override fun finishScreenWithResult(isResultOk: Boolean) {
        if (isResultOk) {
            val timeMills = presenter.getDateTimeInMills()
            intent.putExtra(SELECTED_DATE, timeMills)
            setResult(GET_SELECTED_DATE, intent)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Records this screen as the application-wide current activity each time it comes to the
        // foreground.
        EFApplication.currentActivityContext = this
    }

    /**
     * Intent keys and result code shared with whatever launches this screen and reads its result.
     */
    companion object {
        const val SELECTED_DATE = "selectedDate"
        const val PREV_DATE = "prevSelectedDate"
        const val BEGIN_DATE = "begin_date"
        const val GET_SELECTED_DATE = 101
    }
}
