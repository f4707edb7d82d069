package com.prilavik.one.trackers

import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.trackers.view.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackerJoinTest : AppTest() {
    @Test
    fun aTrackerIsJoinedAsPrivateAndComesIntoMyPlan() {
        val device = signedIn().discover("Drink water every day")
        assertTrue(device.activity is TrackerActivity)
        assertTrue(device.texts().containsAll(listOf("5 days (Weekly)", "Your progress is public.", "Get started")))

        device.tap("privacy").tap("private_label").tap("done_button")
        assertTrue(device.texts().contains("Your progress is private."))
        device.tap("Get started")
        val water = state.trackers.first { it.activityId == "water-daily" }
        assertEquals(mapOf(alex.id to 1), water.joined)
        assertEquals("""{"activityId":"water-daily","privacyFlag":1}""", state.requestsTo("trackers/water-daily/join").single().body)
        assertFalse(device.texts().contains("Get started"))
        assertTrue(device.texts().contains("Track"))

        device.back()
        assertTrue(device.activity is MainActivity)
        assertTrue(device.texts().contains("Drink water every day"))
        assertFalse(device.texts().contains("No activities in your plan yet. Find some in Discover."))
    }
}
