/*
 * Likes and unlikes one hub card, checking both the like count on screen and the set of likers the
 * server stores. It then likes the card with the server stopped and expects the like to be taken
 * back on screen and never stored.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.hubShown
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LikeTest : AppTest() {
    @Test
    fun aCardIsLikedAndUnlikedAndALikeTheServerMissesIsTakenBack() {
        val device = signedIn().hubShown()
        val card = Device.server.state.cards.first { it.json["Title"] == "Team lunch on Friday" }.id
        val likers = { Device.server.state.cardLikes[card].orEmpty() }

        device.tapIn("Team lunch on Friday", "like_button")
        assertTrue(device.screen().contains("likes: 1 like"))
        assertEquals(setOf(1001L), likers())

        device.tapIn("Team lunch on Friday", "like_button")
        assertFalse(device.screen().contains("likes:"))
        assertEquals(emptySet<Long>(), likers())

        // The server is restarted in finally, so a failing assertion cannot leave it down for the
        // rest of the test or for later tests.
        Device.server.stop()
        try {
            device.tapIn("Team lunch on Friday", "like_button")
            assertFalse(device.screen().contains("likes:"))
        } finally {
            Device.server.start()
        }
        assertEquals(emptySet<Long>(), likers())
    }
}
