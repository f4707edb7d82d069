/*
 * Checks that the featured activity's week calendar enables just the days from a first day
 * fourteen days back through today. It compares the week holding today, then, after scrolling to
 * the first page, the week holding the first day, each against a Monday-first list of day numbers
 * and enabled flags.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneOffset

class TrackerCalendarTest : AppTest() {
    @Test
    fun theCalendarOpensTheDaysFromTheActivitysFirstDayUpToToday() {
        val device = signedIn().featured()
        val today = LocalDate.now(ZoneOffset.UTC)
        val firstDay = today.minusDays(14)
        // Example: if today (UTC) is Wednesday the 17th, the week runs from Monday 15 to Sunday 21
        // with only 15, 16 and 17 enabled. The first day is then Wednesday the 3rd, so its week
        // runs 1 to 7 with 1 and 2 disabled.
        fun expected(day: LocalDate) = (0L..6L).map { day.with(DayOfWeek.MONDAY).plusDays(it) }
            .map { it.dayOfMonth.toString() to (!it.isAfter(today) && !it.isBefore(firstDay)) }

        assertEquals(expected(today), device.weekShown())
        (device.view("calendar") as RecyclerView).scrollToPosition(0)
        device.settle()
        assertEquals(expected(firstDay), device.weekShown())
    }

    /** The days of the week the calendar shows, Monday first, and whether each can be picked. */
    private fun Device.weekShown(): List<Pair<String, Boolean>> {
        val calendar = view("calendar") as RecyclerView
        // Reads the first visible page, so the checks assume that one week fills the calendar.
        val week = calendar.layoutManager!!.findViewByPosition((calendar.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())!!
        fun buttons(v: View): List<Button> = if (v is Button) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()
        return buttons(week).map { it.text.toString() to it.isEnabled }
    }
}
