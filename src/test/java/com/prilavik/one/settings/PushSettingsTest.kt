/*
 * Checks the push settings for a user who answered No at sign-in. The main switch subscribes and
 * unsubscribes on the stub server, and the chat switch is disabled while push is off. Turning chat
 * off sends categories with ChatMessage and Mention false.
 */
package com.prilavik.one.settings

import android.widget.CompoundButton
import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PushSettingsTest : AppTest() {
    @Test
    fun pushIsSwitchedOnOffAndOnAgainAndTheChatCategoryOff() {
        val device = signedIn("No").openSettings().tap("push_settings")
        fun switch(id: String) = device.view(id) as CompoundButton
        assertFalse(switch("sw_push").isChecked)

        device.tap("sw_push")
        assertNotNull(alex.pushSubscription)
        device.tap("sw_push")
        assertNull(alex.pushSubscription)
        // With push off, the chat category switch cannot be used.
        assertFalse(switch("sw_push_chat").isEnabled)
        device.tap("sw_push")
        assertNotNull(alex.pushSubscription)

        assertTrue(switch("sw_push_chat").isEnabled && switch("sw_push_chat").isChecked)
        device.tap("sw_push_chat")
        assertEquals(mapOf("CommentOnMyCard" to true, "ChatMessage" to false, "Mention" to false), alex.pushCategories)
        assertFalse(switch("sw_push_chat").isChecked)
        assertTrue(switch("sw_push").isChecked)
    }
}
