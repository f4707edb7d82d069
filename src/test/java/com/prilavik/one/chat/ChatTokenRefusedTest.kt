/*
 * Queues a 503 and a 500 answer for the chat token request, then checks that the chat list and
 * Sam's conversation still load and that the chat/token/1 requests got both failures in order.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.chatLive

class ChatTokenRefusedTest : AppTest() {
    @Test
    fun theChatsAndAConversationStillLoadWhenTheChatTokenIsRefused() {
        state.chatLive.tokenFailures.addAll(listOf(503 to "Service Unavailable", 500 to """{"Message":"Internal error","StatusCode":500}"""))
        val device = startChats()
        assertEquals(listOf("Project Falcon", "Sam Lee", "Announcements"), device.chatTitles())

        device.tap("Sam Lee").waitFor("the messages") { "Are we still on for lunch tomorrow?" in messageTexts() }
        assertEquals(listOf(503, 500), state.requestsTo("chat/token/1").map { it.status })
    }
}
