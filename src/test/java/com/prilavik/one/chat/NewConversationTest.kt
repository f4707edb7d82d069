/*
 * Walks the new-conversation picker: saving with nobody chosen shows a warning, one person opens a
 * direct chat of type 1 with them, and two people prompt for a group name that becomes the new
 * chat's title, listed first.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NewConversationTest : AppTest() {
    @Test
    fun noneWarnsOnePersonOpensADirectChatAndTwoAskForAGroupName() {
        val device = startChats().tap("add_chat_button")
        device.tap("chat_actor_actionbar_save")
        assertEquals("Please select at least one person.", ShadowToast.getTextOfLatestToast())

        device.type("search_text", "Pri").tap("search_button").tick("Priya Shah").tap("chat_actor_actionbar_save")
        device.waitFor("the direct chat") { activity is ConversationActivity && screen().contains("title: Priya Shah") }
        val direct = chatOf(ALEX, PRIYA)
        assertEquals(1, direct.type)

        device.back().waitFor("the chat list") { activity is MainActivity }
        // The search for e must list both Sam Lee and Jonas Berg, since tick throws when no shown
        // name matches.
        device.tap("add_chat_button").type("search_text", "e").tap("search_button").tick("Sam Lee").tick("Jonas Berg")
        device.tap("chat_actor_actionbar_save").type("group_name", "Lunch club").tap("chat_actor_actionbar_save")
        // Lunch club tops the list, above the direct chat made before it.
        device.waitFor("the group listed") { activity is MainActivity && chatTitles().take(2) == listOf("Lunch club", "Priya Shah") }
        assertEquals("Lunch club", chatOf(ALEX, SAM, JONAS).title)
    }
}
