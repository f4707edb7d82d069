/*
 * Taps Approve on task card 104 and waits for the execute/method call. Its body must name
 * TaskVM_Approve and card 104, and the server's card data must then read Approved. The card shows
 * its new status by itself, and after a pull the done task is gone from the hub.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp")
class CardActionTest : AppTest() {
    @Test
    fun aSummarysActionRunsOnTheServerAndTheDoneTaskLeavesTheHub() {
        val device = signedIn().hubShown()
        assertTrue(device.cardTexts(104).containsAll(listOf("Review the holiday plan", "Status: Open", "Approve", "Reject")))

        device.touch("Approve").waitFor("the method call") { state.requestsTo("execute/method").isNotEmpty() }
        val call = state.requestsTo("execute/method").single()
        assertTrue(call.body.contains("\"MethodName\":\"TaskVM_Approve\"") && call.body.contains("\"CardId\":104"))
        assertEquals("Approved", (state.cards.first { it.id == 104L }.json["Data"] as com.beust.klaxon.JsonObject)["status"])
        // the card is fetched again and shows its new status, without a pull
        device.waitFor("the card's new status") { cardTexts(104).contains("Status: Approved") }

        // Only the pull drops the card; the fetch before it kept the card and gave it its new
        // status.
        device.pull("hub_swipe_layout")
        assertFalse(104L in device.cardIds())
    }
}
