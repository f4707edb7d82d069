/*
 * Checks that the services catalogue on a signed-in device lists apps under category headers, and
 * that tapping an app opens the micro-app screen with its app and routing ids passed as extras.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ServicesTest : AppTest() {
    @Test
    fun theCatalogueOpensAMicroApp() {
        val device = signedIn().services()
        assertTrue(device.screen().contains("app_category_header: Tools"))

        device.tapApp("Notes")
        assertTrue(device.activity is MicroAppActivity)
        val intent = device.activity.intent
        assertEquals("demo.app", intent.getStringExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_ID"))
        assertEquals("Demo.Notes.App", intent.getStringExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID"))
        // The definition request's path carries the routing id and a locale, so this wait shows
        // the screen used the extras it was given.
        device.waitFor("the app's definition") { state.requestsTo("app/definition/routing/Demo.Notes.App/en-US").isNotEmpty() }
    }
}
