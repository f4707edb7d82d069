/*
 * Signs in, waits for the hub to show the New build pipeline card, and checks that its share
 * action hands a share intent with the card's text to another app and posts a Share metric naming
 * the card, then that Details opens CardDetailActivity with the card's body.
 */
package com.prilavik.one.engine

import android.content.Intent
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.cards.view.ui.CardDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Actions of a card's summary in the hub: share (with the share metric of the card) and go to detail. */
class CardActionsTest : AppTest() {
    @Test
    fun shareCountsForTheCardAndDetailsOpensTheCard() {
        val device = signedIn()
        device.installApps()
        device.waitFor("the hub's cards") { screen().contains("label_text: New build pipeline\nlabel_text: Faster builds") }

        device.tap("Faster builds: read it in the app")
        val shared = device.outside.single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Faster builds: read it in the app", shared.getStringExtra(Intent.EXTRA_TEXT))
        device.waitFor("the share metric") { requests("badging/clientmetric").isNotEmpty() }
        // Reads the cards while holding the state's lock, so the lookup cannot run inside another
        // block synchronized on that state.
        val card = synchronized(Device.server.state) { Device.server.state.cards.first { it.json["Title"] == "New build pipeline" } }
        assertEquals("{\"CardId\":${card.id},\"Action\":\"Share\"}", requests("badging/clientmetric").single().body)

        device.tap("Details")
        assertTrue(device.activity is CardDetailActivity)
        assertTrue(device.screen().contains("The build now takes half the time."))
    }
}
