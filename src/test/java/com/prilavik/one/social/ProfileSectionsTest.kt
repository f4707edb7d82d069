/*
 * Follows three entries of the own profile. Points opens the browser on the rewards page after one
 * cslogin request. Badges opens the badges micro app by its routing id. Settings opens the
 * preferences screen.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.activities.BrowserActivity
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import com.prilavik.one.preferences.view.ui.PreferencesActivity
import com.prilavik.one.profile.view.ui.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileSectionsTest : AppTest() {
    @Test
    fun pointsOpenTheRewardsPageWithASessionBadgesTheirAppAndSettingsThePreferences() {
        val device = signedIn().tap("profile_button").tap("Points")
        assertTrue(device.activity is BrowserActivity)
        assertEquals("${Device.server.baseUrl}/rewards/browser-rewards", device.activity.intent.dataString)
        // Exactly one cslogin request is expected, so opening the rewards page must log in once
        // and not twice.
        assertEquals(1, Device.server.state.requestsTo("cslogin").size)

        device.back().tap("Badges (2)")
        assertTrue(device.activity is MicroAppActivity)
        assertEquals("Briribex.Badges.App", device.activity.intent.getStringExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID"))

        device.back()
        assertTrue(device.activity is ProfileActivity)
        device.tap("settings")
        assertTrue(device.activity is PreferencesActivity)
    }
}
