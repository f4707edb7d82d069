/*
 * Groups calendar day view models into weeks of seven. createWeeks asks CalendarDay for a flat run
 * of days and wraps each day in a CalendarDayViewModel. It lets an optional callback configure
 * each model, then slices the run into consecutive weeks.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.ViewModel
import com.prilavik.one.trackers.models.CalendarDay
import java.util.ArrayList
import java.util.Date

class CalendarWeekViewModel(val viewModels: List<CalendarDayViewModel>) : ViewModel(), Iterable<CalendarDayViewModel> {

    companion object {

        fun createWeeks(
            startDate: Date,
            start: Date?,
            end: Date? = null,
            startAdjust: Int = 0,
            endAdjust: Int = 6,
            createModel: ((CalendarDayViewModel) -> Unit)? = null
        ): List<CalendarWeekViewModel> {
            val weeks = ArrayList<CalendarWeekViewModel>()

            val calendarDays = CalendarDay.createCalendarDaysFor(
                    startDate, start, end, startAdjust, endAdjust
            )
            // Seven days per week
            val countWeeks = calendarDays.size / 7

            // Integer division drops trailing days: 20 days give 2 weeks, and the last 6 are never
            // wrapped. The index walks the flat list across both loops.
            var index = 0
            for (week in 0 until countWeeks) {
                val days = ArrayList<CalendarDayViewModel>()

                for (day in 0 until 7) {
                    // The callback runs on each new model before the model is added to its week.
                    days.add(CalendarDayViewModel(calendarDays[index++]).also { createModel?.invoke(it) })
                }

                weeks.add(CalendarWeekViewModel(days))
            }

            return weeks
        }
    }

    /**
     * These positions assume each list starts on Sunday; a list shorter than seven makes the later
     * getters throw.
     */
    val sunday: CalendarDayViewModel get() = viewModels[0]
    val monday: CalendarDayViewModel get() = viewModels[1]
    val tuesday: CalendarDayViewModel get() = viewModels[2]
    val wednesday: CalendarDayViewModel get() = viewModels[3]
    val thursday: CalendarDayViewModel get() = viewModels[4]
    val friday: CalendarDayViewModel get() = viewModels[5]
    val saturday: CalendarDayViewModel get() = viewModels[6]

    override fun iterator(): Iterator<CalendarDayViewModel> {
        return viewModels.iterator()
    }

}
