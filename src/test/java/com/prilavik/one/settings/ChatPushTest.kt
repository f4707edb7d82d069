/*
 * Checks that a chat push's notification opens the conversation for channel 1. The same push
 * arriving while that conversation is shown must not post a second notification.
 */
package com.prilavik.one.settings

import com.prilavik.one.AppTest
import com.prilavik.one.chat.view.ui.ConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatPushTest : AppTest() {
    @Test
    fun aChatPushOpensItsConversationAndIsNotNotifiedWhileOneIsOpen() {
        val message = mapOf("title" to "Project Falcon", "body" to "Sam Lee: Ready?", "MessageType" to "3", "Url" to "chat/channels/1")
        val device = signedIn().push(message)

        device.tapNotification("Project Falcon")
        assertTrue(device.activity is ConversationActivity)
        assertEquals(1L, device.activity.intent.getLongExtra("com.prilavik.one.EXTRA_CHANNEL_ID", 0))

        // settle() lets the handling of the second push finish before the notifications are
        // counted.
        device.push(message).settle()
        assertEquals(1, device.notifications().size)
    }
}
