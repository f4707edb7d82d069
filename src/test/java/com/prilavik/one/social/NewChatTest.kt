/*
 * Starts a chat from another user's profile and finds the conversation it opens on the fake
 * server. The channel's members must be exactly users 1001 and 1003, and its type must be 1.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.hubShown
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.chat.view.ui.ConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NewChatTest : AppTest() {
    @Test
    fun aUsersProfileStartsAChatWithThem() {
        val device = signedIn().hubShown().tap("Priya Shah").tap("chat_button")
        device.waitFor("the conversation") { activity is ConversationActivity }
        // The channel id comes from the conversation's intent extra, with -1 when the extra is
        // absent, and is then looked up among the server's chats.
        val channelId = device.activity.intent.getLongExtra("com.prilavik.one.EXTRA_CHANNEL_ID", -1)
        val channel = Device.server.state.chats.first { it.id == channelId }
        assertEquals(setOf(1001L, 1003L), channel.members.toSet())
        assertEquals(1, channel.type)
    }
}
