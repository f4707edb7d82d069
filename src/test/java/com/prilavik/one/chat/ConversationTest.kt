/*
 * Drives the Alex and Sam chat both ways: Alex's typing and sending reach the server, and Sam's
 * reading, typing and new message, made on the server replacement, show live in the open
 * conversation.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.postChatMessage
import stubs.server.readChat
import stubs.server.typeInChat

class ConversationTest : AppTest() {
    @Test
    fun textIsSentAndOthersReadingTypingAndMessagesArriveLive() {
        val chat = chatOf(ALEX, SAM)
        val device = startChats().tap("Sam Lee").waitFor("the messages") { "Are we still on for lunch tomorrow?" in messageTexts() }

        device.type("new_message", "Yes, see you at noon")
        // Typing alone, before any send, has already produced a request to the chat's Typing
        // endpoint, checked at once without a wait.
        assertTrue(state.requestsTo("twilio/Channels/${chat.key}/Typing").isNotEmpty())
        device.tap("send_message").waitFor("the message sent") { chat.messages.last()["Message"] == "Yes, see you at noon" }
        // The tick changes from the sent drawable to the read one only once Sam has read the chat.
        device.waitFor("the sent tick") { tickOf("Yes, see you at noon") == R.drawable.ic_prilavik_chat_message_sent }

        state.readChat(chat.id, SAM)
        device.waitFor("the read tick") { tickOf("Yes, see you at noon") == R.drawable.ic_prilavik_chat_message_read }

        state.typeInChat(chat.id, SAM)
        device.waitFor("Sam typing") { screen().contains("chat_others_typing_text: Sam Lee") }

        state.postChatMessage(chat.id, SAM, "Great, the usual place")
        device.waitFor("Sam's message") { messageTexts().takeLast(2) == listOf("Yes, see you at noon", "Great, the usual place") }
        assertEquals(chat.messages.size - 1L, chat.read[userId(ALEX)])
    }
}
