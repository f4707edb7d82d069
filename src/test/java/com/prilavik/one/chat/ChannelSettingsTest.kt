/*
 * Opens the settings of chat 1 as Alex and walks its options against the server replacement's
 * record of that chat: participant count, mute, abuse report and leave, where declining the
 * confirmation keeps Alex a member.
 */
package com.prilavik.one.chat

import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelSettingsTest : AppTest() {
    @Test
    fun settingsShowTheParticipantsMuteReportAbuseAndLeaveAfterConfirming() {
        val falcon = state.chats.first { it.id == 1L }
        val alex = userId(ALEX)
        val device = startChats().tap("Project Falcon").waitFor("the messages") { "The demo build is ready." in messageTexts() }

        device.tap("conversation_settings")
        assertTrue(device.screen().contains("channel_settings_num_participants_text: 4 participants"))
        device.tap("channel_settings_mute_toggle").waitFor("muted") { alex in falcon.muted && screen().contains("Unmute conversation") }

        device.tap("channel_settings_report_abuse")
        assertTrue(device.screen().contains("Do you want to report this conversation to abuse@example.com?"))
        device.tap("Yes").waitFor("the report") { falcon.abuseReports == listOf(alex) }

        device.tap("channel_settings_leave_conversation").tap("No")
        assertTrue(alex in falcon.members)
        // Confirming with Yes closes the conversation screens back to MainActivity and moves Alex
        // to the chat's former members.
        device.tap("channel_settings_leave_conversation").tap("Yes").waitFor("the chat list") { activity is MainActivity }
        assertTrue(alex in falcon.former)
        // After leaving, the chat list holds only the two remaining conversations, in this order.
        assertEquals(listOf("Sam Lee", "Announcements"), device.chatTitles())
    }
}
