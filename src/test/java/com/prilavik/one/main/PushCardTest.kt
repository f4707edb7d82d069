/*
 * Opens the push screen with a card id extra or a card link and checks that it shows only that
 * card. Touching the card opens its detail; back returns to the push screen, while the detail's
 * close button goes to the main screen. A link to card 101 shows that card, and id 999 ends on the
 * main screen with a toast.
 */
package com.prilavik.one.main

import android.content.Intent
import android.net.Uri
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class PushCardTest : AppTest() {
    /**
     * Starts the push screen with the given intent's extras or data, setting its target class
     * here, then settles the device.
     */
    private fun Device.openPush(intent: Intent): Device {
        activity.startActivity(intent.setClass(activity, PushActivity::class.java))
        return settle()
    }

    @Test
    fun aPushOrALinkShowsItsOneCard() {
        val device = signedIn()
        device.openPush(Intent().putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", 103L).putExtra("com.prilavik.one.extra.IS_FROM_NOTIFICATION", true))
        assertTrue(device.activity is PushActivity)
        device.waitFor("the card") { cardIds() == listOf(103L) }
        assertTrue(device.screen().contains("Notification"))
        device.touch("Quarterly results are out")
        assertTrue(device.activity is CardDetailActivity)
        device.waitFor("the card's detail") { screen().contains("Sales grew by 8 percent.") }
        assertTrue(device.back().activity is PushActivity)
        // The detail's close button closes the push screen under it as well.
        device.touch("Quarterly results are out").waitFor("the card's detail") { activity is CardDetailActivity }
        assertTrue(device.tap("header_close_button").activity is MainActivity)

        // The link's path carries the card id, 101.
        device.openPush(Intent(Intent.ACTION_VIEW, Uri.parse("${Device.server.baseUrl}/Card/101/details")))
        device.waitFor("the card") { cardIds() == listOf(101L) }
        assertTrue(device.back().activity is MainActivity)

        device.openPush(Intent().putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", 999L))
        device.waitFor("the main screen") { activity is MainActivity }
        assertTrue(device.screen().contains("toast: This card is no longer available."))
    }
}
