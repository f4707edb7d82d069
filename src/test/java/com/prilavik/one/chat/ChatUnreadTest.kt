/*
 * Marks all of Alex's chats read, has Jonas post to chat 2 while the list shows, and checks that
 * the list reorders with the badge lit until opening the chat clears it.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.server.postChatMessage
import stubs.server.readChat

class ChatUnreadTest : AppTest() {
    @Test
    fun anotherMembersMessageTopsTheListAndLightsTheBadgeUntilItIsRead() {
        state.chats.filter { userId(ALEX) in it.members }.forEach { state.readChat(it.id, ALEX) }
        val device = startChats()
        assertFalse(device.chatBadge())

        state.postChatMessage(2, JONAS, "Fire drill at noon")
        device.waitFor("the message in the list") { chatTitles().first() == "Announcements" && chatBadge() }

        device.tap("Announcements").waitFor("the message") { "Fire drill at noon" in messageTexts() }
        device.back().waitFor("the list without the badge") { activity is MainActivity && !chatBadge() }
        // read holds the index of the last read message, so after reading it equals the message
        // count minus one.
        assertEquals(state.chats.first { it.id == 2L }.messages.size - 1L, state.chats.first { it.id == 2L }.read[userId(ALEX)])
    }
}
