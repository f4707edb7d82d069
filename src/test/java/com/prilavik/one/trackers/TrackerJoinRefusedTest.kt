/*
 * Checks that a join the server refuses is reported and leaves the plan untouched. One join
 * request gets 404, both error texts show, and dismissing them lands on the main screen, which
 * still shows the empty-plan text.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackerJoinRefusedTest : AppTest() {
    @Test
    fun aRefusedJoinSaysSoAndLeavesTheTrackerOutOfMyPlan() {
        val device = signedIn().discover("Drink water every day")
        // Dropping the tracker after its page has loaded leaves Get started on screen, so the join
        // request that follows finds nothing and gets 404.
        state.trackers.removeAll { it.activityId == "water-daily" }
        device.tap("Get started")
        assertEquals(listOf(404), state.requestsTo("trackers/water-daily/join").map { it.status })
        assertTrue(device.texts().containsAll(listOf("Something went wrong. Please try again later.", "The activity could not be loaded or updated.")))
        device.tap("Dismiss").tap("OK")
        assertTrue(device.activity is MainActivity)
        assertTrue(device.texts().contains("No activities in your plan yet. Find some in Discover."))
    }
}
