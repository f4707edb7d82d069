/*
 * Turns the device's network off and on and checks how the hub reacts. Offline, the banner shows
 * and the hub's pull is disabled. Task card 104 says Not available offline and its Approve
 * button's parent is disabled, news card 106 keeps working, and the services tab shows its offline
 * text. Back online, all of these clear.
 */
package com.prilavik.one.main

import android.view.View
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp")
class OfflineTest : AppTest() {
    @Test
    fun offlineTheBannerShowsTheListsStopAndTasksSayTheyNeedTheNetworkAndCannotBeDone() {
        val device = signedIn().hubShown()
        val banner = device.activity.findViewById<View>(R.id.offline_banner)
        assertFalse(banner.isShown)
        assertFalse("Not available offline" in device.cardTexts(104))
        // The enabled state is read from Approve's parent, here and again once the network is off.
        assertTrue((device.view("Approve").parent as View).isEnabled)

        device.network(false)
        assertTrue(banner.isShown)
        assertFalse(device.view("hub_swipe_layout").isEnabled)
        // A task cannot be done offline; a news card can be read.
        assertTrue("Not available offline" in device.cardTexts(104))
        assertFalse("Not available offline" in device.cardTexts(106))
        assertFalse((device.view("Approve").parent as View).isEnabled)
        assertTrue(device.services().screen().contains("Services are not available offline."))

        device.network(true).pass(1000)
        assertFalse(banner.isShown)
        assertTrue(device.view("services_swipe").isEnabled)
        assertFalse(device.screen().contains("Services are not available offline."))
        assertFalse("Not available offline" in device.tap("hub").cardTexts(104))
    }
}
