/*
 * Empties the server's app list to check the catalogue's empty text. It then restores the list and
 * stops the server, so a pull times out into a retry dialog; Yes, with the server running again,
 * loads the catalogue.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogueStatesTest : AppTest() {
    @Test
    fun anEmptyCatalogueSaysSoAndAStoppedServerOffersARetry() {
        val device = signedIn().services()
        // A copy, so the apps can be put back after the clear.
        val apps = state.apps.toList()
        state.apps.clear()
        device.pull("services_swipe")
        assertTrue(device.screen().contains("No services available yet."))
        assertFalse(device.screen().contains("apps_item_text: Notes"))

        state.apps.addAll(apps)
        Device.server.stop()
        try {
            device.pull("services_swipe")
            device.waitFor("the retry dialog") { screen().contains("Loading services timed out. Do you want to retry?") }
        } finally {
            Device.server.start()
        }
        device.tap("Yes")
        assertTrue(device.screen().contains("apps_item_text: Notes"))
        assertFalse(device.screen().contains("No services available yet."))
    }
}
