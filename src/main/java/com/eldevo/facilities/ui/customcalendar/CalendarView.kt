/*
 * setup turns a month range into CalendarMonth grids held in months, and MonthAdapter shows one
 * month per RecyclerView item. Each item is a vertical LinearLayout with the optional header on
 * top and rows of seven equal cells added as needed. A holder keeps its rows and the
 * ViewContainers the binders create, so each cell's container is created once and only bound again
 * when the holder shows another month. Setting either binder, setup and notifyCalendarChanged all
 * rebind every item.
 */
package com.eldevo.facilities.ui.customcalendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.customcalendar.model.CalendarDay
import com.eldevo.facilities.ui.customcalendar.model.CalendarMonth
import com.eldevo.facilities.ui.customcalendar.model.DayOwner
import com.eldevo.facilities.ui.customcalendar.ui.DayBinder
import com.eldevo.facilities.ui.customcalendar.ui.MonthHeaderFooterBinder
import com.eldevo.facilities.ui.customcalendar.ui.ViewContainer
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.ChronoUnit

/**
 * Scrolling list of months, each a header and a grid of week rows. The day cell and the month
 * header are inflated from the layouts named by the cv_dayViewResource and cv_monthHeaderResource
 * attributes and filled by dayBinder and monthHeaderBinder. cv_orientation picks the scroll
 * direction (vertical by default) and cv_scrollMode="paged" snaps to one month at a time. Nothing
 * is shown until setup() gives the month range.
 */
class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * 0 means the attribute was not set: no header is inflated and the day cells are empty plain
     * Views.
     */
    private var dayViewResource = 0
    private var monthHeaderResource = 0

    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    private var months: List<CalendarMonth> = emptyList()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyleAttr, 0)
        dayViewResource = array.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
        monthHeaderResource = array.getResourceId(R.styleable.CalendarView_cv_monthHeaderResource, 0)
        val orientation = array.getInt(R.styleable.CalendarView_cv_orientation, ORIENTATION_VERTICAL)
        val isPaged = array.getInt(R.styleable.CalendarView_cv_scrollMode, SCROLL_CONTINUOUS) == SCROLL_PAGED
        array.recycle()
        layoutManager = LinearLayoutManager(
            context,
            if (orientation == ORIENTATION_HORIZONTAL) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL,
            false
        )
        // Each item is one month, so the snap helper settles every fling on a single month.
        if (isPaged) PagerSnapHelper().attachToRecyclerView(this)
        adapter = MonthAdapter()
    }

    /**
     * Both ends are inclusive: the same start and end month give one month, and a start after the
     * end leaves the calendar empty.
     */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val list = ArrayList<CalendarMonth>()
        var month = startMonth
        while (!month.isAfter(endMonth)) {
            list.add(buildMonth(month, firstDayOfWeek))
            month = month.plusMonths(1)
        }
        months = list
        notifyCalendarChanged()
    }

    fun scrollToMonth(month: YearMonth) {
        // A month outside the setup range gives -1, and nothing scrolls.
        val position = months.indexOfFirst { it.yearMonth == month }
        // With a LinearLayoutManager the month is placed at the start edge; plain scrollToPosition
        // is used only if some other layout manager is set.
        if (position >= 0) {
            (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                ?: scrollToPosition(position)
        }
    }

    /**
     * Rebinds every visible day and header, e.g. after the selection changed.
     */
    fun notifyCalendarChanged() {
        // The whole data set is marked changed, so every shown month is bound again.
        adapter?.notifyDataSetChanged()
    }

    private fun buildMonth(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
        val firstDay = yearMonth.atDay(1)
        // Days of the previous month shown before the 1st, so the grid starts on firstDayOfWeek.
        val leading = ((firstDay.dayOfWeek.value - firstDayOfWeek.value) + 7) % 7
        val gridStart = firstDay.minusDays(leading.toLong())
        val lastDay = yearMonth.atEndOfMonth()
        // Inclusive count of days from the grid start to the last day of the month.
        val cellCount = ChronoUnit.DAYS.between(gridStart, lastDay).toInt() + 1
        // Rounded up to whole weeks: a 31-day month starting on Saturday with Monday first has 5
        // leading days, 36 cells and (36 + 6) / 7 = 6 weeks, so the last row holds 6 days of the
        // next month.
        val weekCount = (cellCount + 6) / 7
        val weeks = (0 until weekCount).map { week ->
            (0 until 7).map { dayIndex ->
                val date = gridStart.plusDays((week * 7 + dayIndex).toLong())
                val owner = when {
                    date.isBefore(firstDay) -> DayOwner.PREVIOUS_MONTH
                    date.isAfter(lastDay) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                }
                CalendarDay(date, owner)
            }
        }
        return CalendarMonth(yearMonth, weeks)
    }

    /**
     * weekRows and dayContainers grow together, one entry per week row, and a cell's container
     * stays null until a dayBinder first binds it.
     */
    private class MonthViewHolder(
        val root: LinearLayout,
        val header: View?,
        var headerContainer: ViewContainer?,
        val weekRows: ArrayList<LinearLayout> = ArrayList(),
        val dayContainers: ArrayList<ArrayList<Pair<View, ViewContainer?>>> = ArrayList()
    ) : RecyclerView.ViewHolder(root)

    private inner class MonthAdapter : RecyclerView.Adapter<MonthViewHolder>() {

        override fun getItemCount(): Int = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            // Inflated once per holder, with the root used only for layout params, then added as
            // the first child so it stays above the week rows.
            val header = if (monthHeaderResource != 0) {
                LayoutInflater.from(parent.context).inflate(monthHeaderResource, root, false).also { root.addView(it) }
            } else null
            // The header container is made at first bind, once a header binder is known.
            return MonthViewHolder(root, header, null)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
            val month = months[position]
            holder.header?.let { header ->
                val binder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
                if (binder != null) {
                    // Made once per holder and reused whenever the holder shows another month.
                    val container = holder.headerContainer ?: binder.create(header).also { holder.headerContainer = it }
                    binder.bind(container, month)
                }
            }
            // The rows must exist before dayContainers is indexed below.
            ensureWeekRows(holder, month.weekDays.size)
            val binder = dayBinder as DayBinder<ViewContainer>?
            month.weekDays.forEachIndexed { weekIndex, week ->
                week.forEachIndexed { dayIndex, day ->
                    val (view, existing) = holder.dayContainers[weekIndex][dayIndex]
                    // Without a dayBinder the cells are left as inflated.
                    if (binder != null) {
                        val container = existing ?: binder.create(view).also {
                            holder.dayContainers[weekIndex][dayIndex] = Pair(view, it)
                        }
                        binder.bind(container, day)
                    }
                }
            }
        }

        private fun ensureWeekRows(holder: MonthViewHolder, weekCount: Int) {
            // Rows are only ever added: a holder that showed a 6-week month keeps its sixth row,
            // which is hidden below when it shows a 5-week month.
            while (holder.weekRows.size < weekCount) {
                val row = LinearLayout(holder.root.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }
                val cells = ArrayList<Pair<View, ViewContainer?>>()
                repeat(7) {
                    // A plain empty View when no day layout is set.
                    val cell = if (dayViewResource != 0) {
                        LayoutInflater.from(row.context).inflate(dayViewResource, row, false)
                    } else View(row.context)
                    // Width 0 with weight 1 splits the row equally among the seven cells; the
                    // height from the inflated layout is kept, or wrap content if it has none.
                    cell.layoutParams = LinearLayout.LayoutParams(0, cell.layoutParams?.height ?: LayoutParams.WRAP_CONTENT, 1f)
                    row.addView(cell)
                    cells.add(Pair(cell, null))
                }
                holder.root.addView(row)
                holder.weekRows.add(row)
                holder.dayContainers.add(cells)
            }
            holder.weekRows.forEachIndexed { index, row ->
                row.visibility = if (index < weekCount) View.VISIBLE else View.GONE
            }
        }
    }

    private companion object {
        // Values of the cv_orientation and cv_scrollMode enums.
        const val ORIENTATION_HORIZONTAL = 0
        const val ORIENTATION_VERTICAL = 1
        const val SCROLL_CONTINUOUS = 0
        const val SCROLL_PAGED = 1
    }
}
