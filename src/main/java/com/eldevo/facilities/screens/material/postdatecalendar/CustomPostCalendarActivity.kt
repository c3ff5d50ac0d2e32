/*
 * Runs a single-date picker screen on a CalendarView. The activity creates a presenter with itself
 * as the view. It installs a day binder and a month-header binder on the calendar. User taps go to
 * the presenter, which calls back through the contract methods to show the date text, switch the
 * done button, redraw the calendar or finish with a result. The local firstSelectedView is shared
 * between bind calls and click listeners. It holds the last highlighted cell so that later binds
 * or taps can clear its background.
 */
package com.eldevo.facilities.screens.material.postdatecalendar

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

class CustomPostCalendarActivity : BaseActivity(), CustomPostCalendarContract.View {

    /**
     * Assigned in onCreate before the binders are installed. Every bind and tap callback reads it,
     * so it must exist before the calendar binds any cell.
     */
    private lateinit var presenter: CustomPostCalendarContract.Presenter
    private lateinit var context: Context
    /**
     * Filled from getLocale() and used only by the month header to render month names.
     */
    private lateinit var defaultDocale: Locale
    /**
     * Integer resource that toPx converts, used as both width and height of highlighted day cells.
     */
    private var dateSize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_date_calendar)
        context = this
        dateSize = resources.getInteger(R.integer.date_size)
        // The done area starts hidden. showSelectedDate shows it again once the date string is not
        // empty.
        showDoneButton(false)

        presenter = CustomPostCalendarPresenterImpl(this)

        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<EFBorderLessButton>(R.id.btnDone).setText(context.resources.getString(R.string.save))
        findViewById<EFTextView>(R.id.tvHeaderTitle).setText(context.resources.getString(R.string.post_date))


        defaultDocale = getLocale()

        // Save only forwards to the presenter. A result is set only if the presenter later calls
        // finishScreenWithResult(true).
        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<EFBorderLessButton>(R.id.btnDone).setOnClickListener { presenter.onDoneClick() }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // Close finishes without setting any result.
            finish()
        }
        // Day cell last highlighted as selected or today; its background is cleared on a new selection
        var firstSelectedView: LinearLayout? = null
        findViewById<CalendarView>(R.id.calenderView).dayBinder = object : DayBinder<ViewContainer> {
            override fun create(view: View): ViewContainer = ViewContainer(view)

            // Runs for every visible cell, again after notifyCalendarChanged, so the selected and
            // today highlights are rebuilt from presenter state each time.
            override fun bind(container: ViewContainer, day: CalendarDay) {
                val txtDay = container.view.findViewById<EFTextView>(R.id.txtDay)
                val llCalendarDay = container.view.findViewById<LinearLayout>(R.id.llCalendarDay)
                // Cells are reused, so text and background are reset first. Days owned by
                // neighbouring months stay blank.
                txtDay.text = null
                txtDay.background = null
                if (day.owner == DayOwner.THIS_MONTH) {
                    txtDay.text = day.day.toString()
                    // Order matters: a day that is both selected and today gets the selection
                    // drawable with white text. If a drawable resolves to null, the cell keeps its
                    // cleared background.
                    when {
                        presenter.isDateSelected(day) -> {
                            val selectedBgDrawable = ContextCompat.getDrawable(context, R.drawable.calender_day_selection)
                            if (selectedBgDrawable != null) {
                                txtDay.setTextAndBackgroundColor(ContextCompat.getColor(context, R.color.white), selectedBgDrawable)
                                // The container is remembered and resized to a square of
                                // toPx(dateSize) on both sides.
                                firstSelectedView = llCalendarDay
                                firstSelectedView?.layoutParams?.height = this@CustomPostCalendarActivity.toPx(dateSize)
                                firstSelectedView?.layoutParams?.width = this@CustomPostCalendarActivity.toPx(dateSize)

                            }
                        }
                        presenter.isToday(day) -> {
                            val todayBgDrawable = ContextCompat.getDrawable(context, R.drawable.calender_day_today)
                            if (todayBgDrawable != null) {
                                txtDay.setTextAndBackgroundColor(ContextCompat.getColor(context, R.color.mine_shaft), todayBgDrawable)
                                firstSelectedView = llCalendarDay
                                firstSelectedView?.layoutParams?.height = this@CustomPostCalendarActivity.toPx(dateSize)
                                firstSelectedView?.layoutParams?.width = this@CustomPostCalendarActivity.toPx(dateSize)
                            }
                        }
                        else -> {
                            txtDay.setTextColor(ContextCompat.getColor(context, R.color.mine_shaft))
                            // When the presenter reports no date, the remembered container loses
                            // its background resource.
                            if (presenter.isDateEmpty()) {
                                firstSelectedView?.setBackgroundResource(0)
                            }
                        }
                    }
                }
                // Attached to every cell, including blank ones from other months. The tap goes to
                // the presenter first, and then the remembered container's background is removed.
                // The new highlight shows only after the calendar rebinds.
                txtDay.setOnClickListener {
                    presenter.onDateSelection(day)
                    firstSelectedView?.setBackgroundResource(0)
                }

            }
        }

        findViewById<CalendarView>(R.id.calenderView).monthHeaderBinder = object : MonthHeaderFooterBinder<ViewContainer> {

            override fun create(view: View): ViewContainer = ViewContainer(view)

            override fun bind(container: ViewContainer, month: CalendarMonth) {
                // The full month name in defaultDocale is lower-cased and then capitalized, so an
                // upper-case name such as "MARCH" becomes "March". The year is appended to it.
                val monthName = month.yearMonth.month.getDisplayName(TextStyle.FULL, defaultDocale).toLowerCase().capitalize()
                val txtHeaderMonth = container.view.findViewById<EFTextView>(R.id.txtHeaderMonth)
                txtHeaderMonth.text = "$monthName ${month.year}"
            }
        }
    }

    private fun showDoneButton(isVisible: Boolean) {
        // GONE hides the card and the shadow line together, so the bottom area takes no space.
        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<CardView>(R.id.cardBottom).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<EFBottomTemplate>(R.id.bottomDate).findViewById<View>(R.id.shadowLine).visibility  = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showSelectedDate(date: String) {
        findViewById<EFTextView>(R.id.txtDate).text = date
        // An empty string hides the done area, and any other text shows it.
        showDoneButton(date.isNotEmpty())
    }

    override fun notifyCalendarAdapter() {
        // The ?. call skips the refresh if the view is not found.
        findViewById<CalendarView>(R.id.calenderView)?.notifyCalendarChanged()
    }

    override fun setupCalendar(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        findViewById<CalendarView>(R.id.calenderView).setup(startMonth, endMonth, firstDayOfWeek)
    }

    override fun scrollToCurrentMonth(today: LocalDate?) {
        // A null date leaves the calendar where it is.
        today?.let { findViewById<CalendarView>(R.id.calenderView).scrollToMonth(it.getYearMonth()) }

    }

    override fun enableDoneButton() {
        // Colour, enabled and clickable are set together, and disableDoneButton reverses all
        // three.
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(R.id.btnDone).setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(R.id.btnDone).isEnabled = true
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(R.id.btnDone).isClickable = true
    }

    override fun disableDoneButton() {
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(R.id.btnDone).setBackgroundColor(ContextCompat.getColor(this, R.color.calendar_disable_button))
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(R.id.btnDone).isEnabled = false
        findViewById<EFBottomTemplate>(R.id.bottomDate).views.findViewById<EFBorderLessButton>(R.id.btnDone).isClickable = false
    }

    override fun finishScreenWithResult(isResultOk: Boolean) {
        if (isResultOk) {
            // The presenter's millisecond value is put on this activity's own intent under
            // SELECTED_DATE, with GET_SELECTED_DATE as the result code. When isResultOk is false,
            // no result is set before finishing.
            intent.putExtra(SELECTED_DATE, presenter.getDateTimeInMills())
            setResult(GET_SELECTED_DATE, intent)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Registers this activity as the application's current context on each resume.
        EFApplication.currentActivityContext = this
    }

    companion object {
        /**
         * Intent extra key and result code used by finishScreenWithResult.
         */
        const val SELECTED_DATE = "selectedDate"
        const val GET_SELECTED_DATE = 101
    }
}
