/*
 * Follows one tracker from Discover to the plan: opening it, switching it to private, joining,
 * tracking a day twice and going back. Each step is checked on screen and in the test server's
 * state and recorded requests. The joined map, the join body and the track statuses must therefore
 * agree with what the screen shows.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import com.prilavik.one.main.alex
import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.trackers.view.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackerJoinTest : AppTest() {
    @Test
    fun aTrackerIsJoinedAsPrivateTrackedOnceADayAndComesIntoMyPlan() {
        val device = signedIn().discover("Drink water every day")
        assertTrue(device.activity is TrackerActivity)
        assertTrue(device.texts().containsAll(listOf("5 days (Weekly)", "Your progress is public.", "Get started")))

        // This switch to private is what makes privacyFlag 1 in the join body below, and 1 in the
        // joined map for the signed-in user's id.
        device.tap("privacy").tap("private_label").tap("done_button")
        assertTrue(device.texts().contains("Your progress is private."))
        device.tap("Get started")
        val water = state.trackers.first { it.activityId == "water-daily" }
        assertEquals(mapOf(alex.id to 1), water.joined)
        // single() also requires that exactly one join request was sent.
        assertEquals("""{"activityId":"water-daily","privacyFlag":1}""", state.requestsTo("trackers/water-daily/join").single().body)
        assertFalse(device.texts().contains("Get started"))

        // a day tracked twice: the server refuses the second and the app says so
        device.tap("Track")
        assertTrue(device.texts().contains("Tracked"))
        device.tap("Tracked")
        // The first track is accepted (200) and the repeat for the same day refused (400); only
        // the refusal brings up the error text.
        assertEquals(listOf(200, 400), state.requestsTo("trackers/water-daily/track").map { it.status })
        assertTrue(device.texts().contains("The activity could not be loaded or updated."))
        device.tap("OK")

        // Back from the tracker should show it in the plan, so the empty-plan text must be gone.
        device.back()
        assertTrue(device.activity is MainActivity)
        assertTrue(device.texts().contains("Drink water every day"))
        assertFalse(device.texts().contains("No activities in your plan yet. Find some in Discover."))
    }
}
