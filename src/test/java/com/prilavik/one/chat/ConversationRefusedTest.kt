/*
 * Sends a message of only spaces to the Alex and Sam chat and checks that the server's reason
 * shows as a toast, the chat still holds its two messages, and the refused message shows no sent
 * or read tick.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ConversationRefusedTest : AppTest() {
    @Test
    fun aMessageTheServerRefusesStaysMarkedFailedAndItsReasonIsShown() {
        val chat = chatOf(ALEX, SAM)
        val device = startChats().tap("Sam Lee").waitFor("the messages") { "Are we still on for lunch tomorrow?" in messageTexts() }

        device.type("new_message", "   ").tap("send_message")
        device.waitFor("the reason") { ShadowToast.getTextOfLatestToast() == "A message needs some text." }
        assertEquals(2, chat.messages.size)
        assertNull(device.tickOf("   "))
    }
}
