/*
 * Shows a horizontally snapping strip of calendar weeks whose highlighted days come from bound
 * JSON, and reports the picked date back to the view model. When the field becomes visible, it
 * resolves the highlighted days, the "DaysBefore" window and the start/end range through
 * viewModel.resolveBindings. It then builds weeks with CalendarWeekViewModel and submits them to a
 * CalendarAdapter. A scroll listener copies the snapped week's position into
 * adapter.selectedIndex. Adapter callbacks update the month label, or write the chosen date into
 * the control's selectedDay field and run its selectAction. onBecameVisible uses the lateinit
 * views, adapter and helper, so initializeControl must have set them first.
 */
package com.prilavik.one.trackers.view.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.CalendarComponent
import com.prilavik.one.adapters.CalendarAdapter
import com.prilavik.one.trackers.viewmodels.CalendarWeekViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.views.AppFieldLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONArray

class AppCalendarWeekField(
    context: Context,
    list: CalendarComponent,
    cloudApplication: CloudApplication,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    private val actionsContext: ActionExecutor
) : AppFieldLayout<CalendarComponent>(
    context,
    cloudApplication,
    list,
    viewModel,
    metricsId
), CalendarAdapter.CalendarCallback {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CalendarAdapter
    private lateinit var helper: WeekSnapHelper
    /**
     * Holds unpadded "year-month-day" keys; parseSelectedDates fills it and isDateSelected reads
     * it, so both must use the same format.
     */
    private val selectedDates = mutableSetOf<String>()
    private lateinit var monthView: TextView

    override fun onSelectedIndexChanged(index: Int) {}

    private fun parseSelectedDates(array: JSONArray) {
        selectedDates.clear()

        for (i in 0 until array.length()) {
            // Keeps only the text before 'T', so a timestamp entry such as "Y-MM-DDThh:mm" becomes
            // its "Y-MM-DD" date part.
            val dateParts = array[i].toString().split('T')
            val normalizedDate = normalizeDate(dateParts[0])
            selectedDates.add(normalizedDate)
        }
    }

    // Drops leading zeros of month and day so keys match "year-month-day" without padding
    private fun normalizeDate(date: String): String {
        return date.replace("-0", "-")
    }

    private fun isDateSelected(year: Int, month: Int, dayOfMonth: Int): Boolean {
        // The key has no zero padding, matching what normalizeDate produces; a padded key would
        // never be found.
        val dateKey = "$year-$month-$dayOfMonth"
        return selectedDates.contains(dateKey)
    }

    private fun setupScrollListener() {
        // Fires only when the snapped week actually changes, and makes that week's position the
        // adapter's selected index.
        val onScrollListener = SnapPositionScrollListener(helper) {
            adapter.selectedIndex = it
        }

        recyclerView.addOnScrollListener(onScrollListener)
    }

    private fun loadWeeks(
        startDate: Date,
        endDate: Date,
        daysBefore: Int
    ) {
        // The window starts at the current moment moved back by daysBefore days; with daysBefore 0
        // it is simply now.
        val weekAgo = GregorianCalendar.getInstance()
        weekAgo.add(Calendar.DAY_OF_YEAR, -daysBefore)
        val startOfWeek = weekAgo.time

        val factory = CalendarWeekViewModel
        // Each day is marked checked while the weeks are built, so selectedDates must already be
        // parsed before this call.
        val weeks = factory.createWeeks(startDate, endDate, startOfWeek) { day ->
            day.setChecked(isDateSelected(day.calendarDay.year, day.calendarDay.month, day.calendarDay.dayOfMonth))
        }

        adapter.submitWeeks(weeks)
        // Jumps the list to whatever index the adapter treats as selected once the new weeks are
        // in place.
        recyclerView.scrollToPosition(adapter.selectedIndex)
    }

    override fun onDateChanged(date: Date?) {
        // With no selectedDay nothing is written and no action runs; the select action is started
        // in a coroutine only after fillField.
        oneControl.selectedDay?.let { selectedDay ->
            viewModel.fillField(selectedDay, date)

            oneControl.selectAction?.let {
                launch { actionsContext.executeAction(it, viewModel) }
            }
        }
    }

    override fun onMonthNameChanged(month: String?) {
        monthView.text = month
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_calendar_week_field, this)
        orientation = VERTICAL

        recyclerView = findViewById(R.id.calendar_week_list)
        monthView = findViewById(R.id.month_label)
        adapter = CalendarAdapter(context as AppCompatActivity, this)
        recyclerView.adapter = adapter
        helper = WeekSnapHelper().apply { attachToRecyclerView(recyclerView) }
        setupScrollListener()
    }

    override fun onBecameVisible() {
        val callback = createMetricsCallback()

        oneControl.apply {
            val window = slidingWindow
            val range = validRange
            // A null or blank binding falls back to "[]", so JSONArray receives an empty array
            // rather than empty text.
            val selectable = viewModel.resolveBindings(highlightedDays)?.takeIf { it.isNotBlank() } ?: "[]"
            val selectables = JSONArray(selectable)

            // The label is only ever hidden here; when isShowMonth is true it keeps its layout
            // visibility.
            if (!isShowMonth) {
                monthView.visibility = View.GONE
            }

            parseSelectedDates(selectables)

            val now = GregorianCalendar.getInstance().time
            var defaultDaysBefore = 0

            window?.apply {
                val daysBefore = viewModel.resolveBindings(getString("DaysBefore"))
                // isDigitsOnly rejects signs and other characters, so a value such as "-3" is
                // ignored and the default of 0 stays.
                if (!daysBefore.isNullOrBlank() && TextUtils.isDigitsOnly(daysBefore)) {
                    defaultDaysBefore = daysBefore.toInt()
                }
            }

            // Both ends default to now whenever the range, or either of its entries, is missing or
            // blank.
            var startDate = now
            var endDate = now

            range?.apply {
                val start = viewModel.resolveBindings(getString("StartDate"))
                if (!start.isNullOrBlank()) {
                    val startString = start
                    // Parsing reads a leading "yyyy-MM-dd"; text that does not start with such a
                    // date makes parse throw a ParseException.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    startDate = format.parse(startString)
                }
                val end = viewModel.resolveBindings(getString("EndDate"))
                if (!end.isNullOrBlank()) {
                    val endString = end
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    endDate = format.parse(endString)
                }
            }
            loadWeeks(startDate, endDate, defaultDaysBefore)
        }

        // The metrics callback is created before the setup work and run only after the weeks are
        // loaded.
        runCallback(callback)
    }

}
