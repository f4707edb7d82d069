/*
 * Opens the own feed from the profile twice, going back in between. Both times the feed toolbar's
 * menu must hold the action_profile item, so reopening the feed must not lose its menu.
 */
package com.prilavik.one.social

import androidx.appcompat.widget.Toolbar
import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import org.junit.Assert.assertNotNull
import org.junit.Test

class OverlayMenuTest : AppTest() {
    @Test
    fun theFeedKeepsItsMenuWhenOpenedAgain() {
        val device = signedIn().tap("profile_button")
        val menuItem = device.app.resources.getIdentifier("action_profile", "id", device.app.packageName)
        device.tap("My feed (1)")
        assertNotNull((device.view("feed_toolbar") as Toolbar).menu.findItem(menuItem))
        device.back().tap("My feed (1)")
        assertNotNull((device.view("feed_toolbar") as Toolbar).menu.findItem(menuItem))
    }
}
