/*
 * Removes Alex from chat 1 on the server, opens its entry in the notification center, and checks
 * that the conversation closes back to the main screen with a not-found alert and that the channel
 * request got a single 404.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ConversationNotFoundTest : AppTest() {
    @Test
    fun aNotificationOfAConversationTheUserIsNoLongerInClosesAndSaysItIsNotFound() {
        state.chats.first { it.id == 1L }.members.remove(userId(ALEX))
        // The first entry, by its icon beside the title
        val device = signedIn().tap("notification_center").tap("nc_icon")
        device.waitFor("the conversation closed with the alert") { activity is MainActivity && screen().contains("This conversation could not be found.") }
        device.tap("OK")
        assertFalse(device.screen().contains("This conversation could not be found."))
        assertEquals(404, state.requestsTo("chat/User/Channels/1").single().status)
    }
}
