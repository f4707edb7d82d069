package com.prilavik.one.engine

import com.prilavik.one.AppTest
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Notes app's footer button and navigate action push a screen; its go-back action and the back key pop it. */
class MicroAppNavigationTest : AppTest() {
    @Test
    fun footerAndNavigateOpenAScreenThatBackCloses() {
        val device = signedIn().openApp("Notes")
        device.tap("About the app")
        assertTrue(device.screen().contains("A sample app of the stand-in server."))
        device.tap("Back")
        assertTrue(device.screen().contains("Notes shared by your team"))

        device.tap("About").back()
        assertTrue(device.screen().contains("Notes shared by your team"))
        device.back()
        assertTrue(device.activity is MainActivity)
    }
}
