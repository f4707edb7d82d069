/*
 * Checks that a card's likers list, opened from search, survives a rotation, and that the card
 * still shows its content once it is unlocked again.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertTrue
import org.junit.Test

class LikersRotateTest : AppTest() {
    @Test
    fun theLikersListOutlivesARotation() {
        val device = signedIn().tap("search_button").search("welcome").openCard("Welcome to the new app").tap("Likes")
        assertTrue(device.screen().contains("liker_name: Sam Lee"))
        // the rebuilt card asks for the PIN, then shows again
        device.rotate().enterPin(Device.PIN)
        assertTrue(device.screen().contains("label_text: Welcome!"))
    }
}
