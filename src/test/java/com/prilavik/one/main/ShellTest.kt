/*
 * Walks the main screen after sign-in: the tabs the start-up data produces, the pager following a
 * tab tap, and each toolbar button opening its screen, with back returning to the main screen each
 * time.
 */
package com.prilavik.one.main

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.prilavik.one.AppTest
import com.prilavik.one.chat.view.ui.CreateConversationActivity
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.view.ui.ProfileActivity
import com.prilavik.one.social.view.ui.ComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ShellTest : AppTest() {
    @Test
    fun theStartUpDatasTabsAndTheToolbarsButtons() {
        val device = signedIn()
        // The start-up data shows Discover, so Tasks, which shares its place, does not show.
        assertEquals(listOf("hub", "discover", "chat", "notification_center", "services"), device.tabs())
        val pager = device.activity.findViewById<ViewPager>(R.id.viewpager)
        device.tap("services")
        // Services is the fifth of the five tabs, so the pager's zero-based index is 4.
        assertEquals(4, pager.currentItem)

        device.tap("search_button")
        assertTrue(device.shows("query"))
        device.back()
        // Back closes the search field first, and the next check shows the main screen is still in
        // front.
        assertFalse(device.shows("query"))
        assertTrue(device.activity is MainActivity)

        device.tap("social_post_button")
        assertTrue(device.activity is ComposeActivity)
        device.back().tap("profile_button_container")
        assertTrue(device.activity is ProfileActivity)
        // The profile screen gets the signed-in user's id; -1 is the default, so a missing extra
        // fails the check.
        assertEquals(alex.id, device.activity.intent.getLongExtra("com.prilavik.one.EXTRA_PROFILE_ID", -1))

        // The new chat button shows on the chat tab only.
        assertFalse(device.back().activity.findViewById<View>(R.id.add_chat_button).isShown)
        device.tap("chat").tap("add_chat_button")
        assertTrue(device.activity is CreateConversationActivity)
    }
}
