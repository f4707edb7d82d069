/*
 * Seeds one bookmark for user 1001 on the server, then opens the own profile from the toolbar and
 * checks its name, subtitle and points. It also opens its feed and bookmarks lists, each with one
 * entry, and checks that back returns to the profile.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.profile.view.ui.ProfileActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class OwnProfileTest : AppTest() {
    @Test
    fun theToolbarOpensTheOwnProfileWithItsFeedAndBookmarks() {
        val state = Device.server.state
        // The favorite is added before sign-in so that the profile loads it and its bookmarks
        // entry reads (1).
        state.users.getValue(1001).favorites.add(state.cards.first { it.json["Title"] == "Team lunch on Friday" }.id)
        val device = signedIn().tap("profile_button")
        assertTrue(device.activity is ProfileActivity)
        val profile = device.screen()
        assertTrue(profile.contains("profile_name: Alex Morgan"))
        assertTrue(profile.contains("profile_subtitle: Product Manager • Operations"))
        assertTrue(profile.contains("points: 120 points"))

        device.tap("My feed (1)")
        assertTrue(device.screen().contains("label_text: New build pipeline"))
        device.back().tap("Bookmarks (1)")
        val bookmarks = device.screen()
        assertTrue(bookmarks.contains("title_on_toolbar: Bookmarks"))
        assertTrue(bookmarks.contains("label_text: Team lunch on Friday"))
        device.back()
        assertTrue(device.screen().contains("profile_name: Alex Morgan"))
    }
}
