/*
 * Checks a channel's profile opened from search. Its feed is shown, and Subscribe and Unsubscribe
 * flip the button and user 1001's subscriptions on the stub server. A Subscribe while the server
 * is stopped leaves the button unchanged. At the end, the server's log for the subscribe endpoint
 * holds only the two bodies that arrived.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.profile.view.ui.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelProfileTest : AppTest() {
    @Test
    fun aChannelFromTheSearchShowsItsFeedAndIsSubscribedAndUnsubscribed() {
        val device = signedIn().tap("search_button").tap("Social Club")
        assertTrue(device.activity is ProfileActivity)
        val profile = device.screen()
        assertTrue(profile.contains("profile_name: Social Club"))
        assertTrue(profile.contains("label_text: Team lunch on Friday"))
        val alex = Device.server.state.users.getValue(1001)

        device.tap("Subscribe")
        assertTrue(device.screen().contains("subscribe_button: Unsubscribe"))
        assertTrue(3L in alex.subscribedChannels)

        device.tap("Unsubscribe")
        assertTrue(device.screen().contains("subscribe_button: Subscribe"))
        assertFalse(3L in alex.subscribedChannels)

        // The server is restarted in finally, so a failed assertion does not leave it stopped.
        Device.server.stop()
        try {
            device.tap("Subscribe")
            assertTrue(device.screen().contains("subscribe_button: Subscribe"))
        } finally {
            Device.server.start()
        }

        device.back()
        assertTrue(device.activity is MainActivity)
        assertEquals(listOf("true", "false"), Device.server.state.requestsTo("channels/3/subscribe").map { it.body })
    }
}
