/*
 * Tracks steps on the featured steps-week tracker, first for today and then for yesterday,
 * checking each entry the server stores for the signed-in user. It also checks the leaderboard
 * refresh after each track, the logged lines, the refused value over the daily limit and reaching
 * the goal. Finally it checks the leaderboard order.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.main.alex
import android.widget.TextView
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import com.prilavik.one.trackers.view.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset

class StepsTrackerTest : AppTest() {
    @Test
    fun valuesAreTrackedForTodayAndAnEarlierDayWithinTheDailyLimitUpToTheGoal() {
        val device = signedIn().featured()
        assertTrue(device.activity is TrackerActivity)
        val steps = state.trackers.first { it.activityId == "steps-week" }
        // Today is computed in UTC and compared with the day of each stored entry.
        val today = LocalDate.now(ZoneOffset.UTC)
        fun tracked() = steps.entries.filter { it.userId == alex.id }.map { it.day to it.value }
        fun leaderboardCalls() = state.requestsTo("trackers/steps-week/leaderboard").size

        device.input().setText("3000")
        device.tap("Track")
        assertEquals(today to 3000.0, tracked().last())
        assertEquals(1, leaderboardCalls())
        device.pickDay(today.minusDays(1))
        device.input().setText("2000")
        device.tap("Track")
        assertEquals(today.minusDays(1) to 2000.0, tracked().last())
        assertEquals(2, leaderboardCalls())
        assertTrue(device.texts().containsAll(listOf("Logged 3,000 steps ${today.format()}", "Logged 2,000 steps ${today.minusDays(1).format()}")))

        // the day's total would pass 64,000 steps
        device.input().setText("60000")
        device.tap("Track")
        assertTrue(device.texts().contains("You can log at most 64,000 per day."))
        assertEquals(4, tracked().size)

        device.pickDay(today)
        device.input().setText("47000")
        device.tap("Track")
        assertEquals(today to 47000.0, tracked().last())
        assertTrue(device.texts().containsAll(listOf("100%", "You earned 50 points")))
        device.back().tap("Leaderboard")
        val board = device.views().filter { it.id == R.id.ranking_name }.map { (it as TextView).text.toString() }
        // The last four leaderboard names are compared in order, with the signed-in user shown as
        // You at the top of them after reaching the goal.
        assertEquals(listOf("You", "Sam Lee", "Priya Shah", "Jonas Berg"), board.takeLast(4))
    }

    /**
     * Formats a date the way the logged lines show it: abbreviated month, then the day, then the
     * four-digit year, in the default locale.
     */
    private fun LocalDate.format() = java.text.SimpleDateFormat("MMM d, yyyy").format(asDate())
}
