/*
 * Dismisses card 106 from its overflow menu, and Undo brings it back at the top. Left alone for
 * four seconds, the dismissal reaches Alex's record on the server and the snackbar is gone. A
 * later pull then leaves the card out.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp")
class DismissTest : AppTest() {
    @Test
    fun aDismissedCardComesBackWithUndoAndGoesForGoodWithout() {
        val device = signedIn().hubShown()
        // A task's definition does not allow dismissing it.
        assertEquals(listOf("Bookmark"), device.cardMenuTexts(104))

        device.cardMenu(106, "dismiss_button")
        assertFalse(106L in device.cardIds())
        assertTrue(device.screen().contains("Card dismissed"))
        device.tap("Undo")
        assertEquals(106L, device.cardIds().first())

        // Four seconds pass without Undo, so this time the dismissal is kept.
        device.cardMenu(106, "dismiss_button").pass(4000)
        assertEquals(setOf(106L), alex.dismissed)
        assertFalse(device.screen().contains("Card dismissed"))
        device.pull("hub_swipe_layout")
        assertEquals(listOf(105L, 104L, 103L, 102L, 101L), device.cardIds())
    }
}
