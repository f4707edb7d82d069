/*
 * Checks that the hub lists the server's six cards, highest id first, and that a pull puts a newly
 * added card at the top. A pull while the server is stopped brings a retry dialog, and Yes loads
 * the card added meanwhile.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.addCard
import stubs.server.obj

@Config(qualifiers = "h4000dp")
class HubTest : AppTest() {
    @Test
    fun hubListsTheServersCardsAPullBringsANewOneAndATimeoutOffersARetry() {
        val device = signedIn().hubShown()
        assertEquals(listOf(106L, 105L, 104L, 103L, 102L, 101L), device.cardIds())
        assertTrue(device.cardTexts(106).containsAll(listOf("New build pipeline", "Faster builds")))

        // addCard returns the new card, whose id the expected order uses.
        val card = state.addCard("demo.news", "Office closed on Monday", alex, obj("headline" to "Holiday", "body" to "", "imageUrl" to null))
        device.pull("hub_swipe_layout")
        assertEquals(listOf(card.id, 106L, 105L, 104L, 103L, 102L, 101L), device.cardIds())
        assertTrue(device.cardTexts(card.id).contains("Office closed on Monday"))

        val next = state.addCard("demo.news", "Canteen menu", alex, obj("headline" to "Soup", "body" to "", "imageUrl" to null))
        // The server is started again in finally, so a failed wait does not leave it stopped.
        Device.server.stop()
        try {
            device.pull("hub_swipe_layout").waitFor("the retry dialog") { screen().contains("Loading the stream took too long. Do you want to try again?") }
        } finally {
            Device.server.start()
        }
        device.tap("Yes").waitFor("the new card") { cardIds().first() == next.id }
    }
}
