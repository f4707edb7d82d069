/*
 * Sets up the server so that Alex has read chat 1 and muted chat 2, then checks the chat tab's
 * order, the unread and muted markers of each row, and that tapping a row opens its conversation.
 */
package com.prilavik.one.chat

import android.view.View
import com.prilavik.one.AppTest
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.readChat

class ChatListTest : AppTest() {
    @Test
    fun chatTabListsTheConversationsNewestFirstWithTheUnreadAndMutedMarkedAndATapOpensOne() {
        state.readChat(1, ALEX)
        // Chat 2 is the row titled Announcements, as its muted marker below shows.
        state.chats.first { it.id == 2L }.muted.add(userId(ALEX))
        val device = startChats()
        assertEquals(listOf("Project Falcon", "Sam Lee", "Announcements"), device.chatTitles())
        // isShown needs the view and all its ancestors visible, so a hidden indicator fails it.
        assertFalse(device.chatRow("Project Falcon").findViewById<View>(R.id.unread_indicator).isShown)
        assertTrue(device.chatRow("Sam Lee").findViewById<View>(R.id.unread_indicator).isShown)
        assertFalse(device.chatRow("Sam Lee").findViewById<View>(R.id.muted).isShown)
        assertTrue(device.chatRow("Announcements").findViewById<View>(R.id.muted).isShown)

        device.tap("Sam Lee").waitFor("the messages") { "Are we still on for lunch tomorrow?" in messageTexts() }
        assertTrue(device.activity is ConversationActivity)
    }
}
