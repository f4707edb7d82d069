/*
 * Checks that tapping an entry in the notifications tab opens it by its kind. A card entry opens
 * the push screen with card 101, and a chat entry opens the conversation with channel 1.
 */
package com.prilavik.one.settings

import com.prilavik.one.AppTest
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.chat.view.ui.ConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationTapTest : AppTest() {
    @Test
    fun aTapOpensTheCardOrTheConversation() {
        val device = signedIn().tap("notification_center")

        device.touch("Welcome to the app")
        assertTrue(device.activity is PushActivity)
        assertEquals(101L, device.activity.intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", 0))

        // back() returns to the tab so that the second entry can be touched.
        device.back().touch("New message in Project Falcon")
        assertTrue(device.activity is ConversationActivity)
        assertEquals(1L, device.activity.intent.getLongExtra("com.prilavik.one.EXTRA_CHANNEL_ID", 0))
    }
}
