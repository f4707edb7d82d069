/*
 * Opens the direct chat of Alex and Sam, adds Priya through a name search from its settings, and
 * checks both the participant count on screen and the server's member list.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class AddMembersTest : AppTest() {
    @Test
    fun aPersonFoundBySearchIsAddedAndJoinsTheOpenConversation() {
        val chat = chatOf(ALEX, SAM)
        val device = startChats().tap("Sam Lee").waitFor("the messages") { "Are we still on for lunch tomorrow?" in messageTexts() }

        device.tap("conversation_settings").tap("channel_settings_add_member")
        device.type("search_text", "Pri").tap("search_button").tick("Priya Shah").tap("chat_actor_actionbar_save")
        device.waitFor("three participants") { screen().contains("channel_settings_num_participants_text: 3 participants") }
        // Sets compare membership regardless of order.
        assertEquals(listOf(ALEX, SAM, PRIYA).map(::userId).toSet(), chat.members.toSet())
    }
}
