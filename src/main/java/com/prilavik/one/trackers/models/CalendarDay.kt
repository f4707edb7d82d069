/*
 * Builds the day cells for a Monday-first calendar grid that runs from the Monday of the start
 * date's week through the Sunday closing the current week, and formats names for each cell.
 * createCalendarDaysFor walks one Calendar forward a day at a time and marks each day trackable
 * only when every date and weekday condition holds. Once today has been added, every later day is
 * untrackable.
 */
package com.prilavik.one.trackers.models

import android.annotation.SuppressLint
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

data class CalendarDay(
    val date: Date,
    var dayOfMonth: Int,
    var isTrackable: Boolean,
    var month: Int,
    var year: Int
) {

    companion object {
        @SuppressLint("SimpleDateFormat")
        private fun getMonthNameFormatter() = SimpleDateFormat("MMMM")

        @SuppressLint("SimpleDateFormat")
        private fun getShortWeekdayFormatter() = SimpleDateFormat("EEE")

        private fun setToMidnight(calendar: Calendar) {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }

        fun createCalendarDaysFor(
            startDate: Date,
            endDate: Date?,
            firstTrackableDate: Date? = null,
            startDay: Int = 0,
            endDay: Int = DAYS_OF_WEEK - 1,
            gracePeriodDays: Int = 3,
        ): List<CalendarDay> {
            val startDateMidnight =
                GregorianCalendar.getInstance().apply { time = startDate }.apply { setToMidnight(this) }
            val today = Date()
            // If endDate is older than now minus gracePeriodDays, every day is untrackable; with
            // the default 3, an endDate four days ago disables the whole list.
            val hasExpiredDate = if (endDate == null) false else
                endDate < GregorianCalendar.getInstance().apply { time = today }.apply { add(Calendar.DAY_OF_YEAR, -gracePeriodDays)}.time

            var trackableDate = GregorianCalendar.getInstance().apply {
                val trackLimit =
                    if (firstTrackableDate != null && firstTrackableDate >= startDate) firstTrackableDate else null
                time = trackLimit ?: startDate
            }.apply { setToMidnight(this) }

            val calendar: Calendar =
                GregorianCalendar.getInstance()
                    .apply { firstDayOfWeek = Calendar.MONDAY }
                    .apply {
                        // Setting DAY_OF_WEEK to Monday with a Monday first day moves back to the
                        // start of startDate's week, keeping the midnight time.
                        time = startDateMidnight.time
                        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                    }
            val endOfMonthCalendar =
                GregorianCalendar.getInstance()
                    .apply { firstDayOfWeek = Calendar.MONDAY }
                    .apply {
                        time = today
                        // This local startDay is today's day of month, not the weekday parameter;
                        // if jumping to Sunday lowered it, roll moves seven days forward within
                        // the same month.
                        val startDay = get(Calendar.DAY_OF_MONTH)
                        set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
                        setToMidnight(this)
                        if (get(Calendar.DAY_OF_MONTH) < startDay) {
                            roll(Calendar.DAY_OF_MONTH, 7)
                        }

                    }
            var containedToday = false

            val calendarDayList = mutableListOf<CalendarDay>()
            do {

                val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                val month = calendar.get(Calendar.MONTH) + 1
                val year = calendar.get(Calendar.YEAR)

                // Weekdays map to Monday-based indexes before the startDay/endDay range check,
                // e.g. Sunday (1) gives (1+5)%7 = 6 and Monday (2) gives 0.
                val isTrackable = calendar.takeIf { !hasExpiredDate && !containedToday && it >= trackableDate }
                    ?.takeIf { endDate == null || it.time <= endDate }
                    ?.takeIf { (it.get(Calendar.DAY_OF_WEEK) + DAY_OF_WEEK_OFFSET) % DAYS_OF_WEEK >= startDay }
                    ?.takeIf { (it.get(Calendar.DAY_OF_WEEK) + DAY_OF_WEEK_OFFSET) % DAYS_OF_WEEK <= endDay } != null

                calendarDayList.add(CalendarDay(calendar.time, dayOfMonth, isTrackable, month, year))

                // Marking today only after adding its cell lets today stay trackable while all
                // following days fail the check.
                if (DateUtils.isToday(calendar.timeInMillis)) {
                    containedToday = true
                }
                // The loop runs until it passes the end Sunday, which is included because both
                // calendars sit at midnight.
                calendar.add(
                    Calendar.DAY_OF_YEAR,
                    1
                ) // Add the number of days to the current date
            } while (calendar.before(endOfMonthCalendar) || calendar == endOfMonthCalendar)
            return calendarDayList
        }

        // Maps Calendar.DAY_OF_WEEK to a Monday-based index (Monday = 0).
        private const val DAY_OF_WEEK_OFFSET = 5
        private const val DAYS_OF_WEEK = 7
    }

    fun getMonthName(): String = getMonthNameFormatter().format(date).capitalize()
    /**
     * Keeps only the first letter of the short weekday name in the default locale, e.g. "Mon"
     * becomes "M".
     */
    fun getWeekDay(): String = getShortWeekdayFormatter().format(date).capitalize().first().toString()
}
