package com.prilavik.one.engine

import com.beust.klaxon.JsonObject
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.arr
import stubs.server.obj
import stubs.server.parseJson

/**
 * Controls that do not parse are left out of their screen; an app definition that does not parse shows the error dialog
 * and closes; an unanswered definition or method call offers a retry.
 */
class MicroAppLoadErrorsTest : AppTest() {
    @Test
    fun parseErrorClosesTheAppAndTimeoutsOfferARetry() {
        val broken: JsonObject = obj("Id" to "demo.broken", "Name" to "Broken", "Version" to "1", "EngineVersion" to "9",
            "CategoryAppId" to 7, "InitialScreen" to "Missing", "ViewModels" to arr(), "Screens" to arr())
        val partly = parseJson("""{"Id": "demo.partly", "Name": "Partly", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7, "InitialScreen": "Main",
            "ViewModels": [{"Name": "VM", "DataFields": [], "Actions": []}],
            "Screens": [{"Name": "Main", "ViewModelName": "VM", "Content": {"Top": [{"Type": "Hologram"},
              {"Type": "Carousel", "Id": "noAspectRatio", "Frames": "[]"}, {"Type": "Label", "Text": "Still here"}]}}]}""")
        synchronized(Device.server.state) { Device.server.state.apps.addAll(0, listOf(broken, partly as JsonObject)) }
        // an unknown control type and a control missing a required key are left out; the rest shows
        val device = signedIn().openApp("Partly")
        var screen = device.screen()
        assertTrue(screen, screen.contains("label_text: Still here") && !screen.contains("alertTitle"))
        device.back()

        device.openApp("Broken")
        screen = device.screen()
        assertTrue(screen, screen.contains("alertTitle: Error\nmessage: Something went wrong. The screen will close."))
        device.tap("OK")
        assertTrue(device.activity is MainActivity)

        Device.server.stop()
        try {
            device.openApp("Notes")
            screen = device.screen()
            assertTrue(screen, screen.contains("alertTitle: Timeout\nmessage: Loading the app took too long. Please try again."))
        } finally {
            Device.server.start()
        }
        device.tap("Yes")
        assertTrue(device.activity is MicroAppActivity)
        assertTrue(device.screen().contains("Bring the slides on Monday"))

        // an unanswered method call offers a retry as well
        device.type("text_box", "Try again later")
        Device.server.stop()
        try {
            device.tap("Add note")
            screen = device.screen()
            assertTrue(screen, screen.contains("alertTitle: Timeout\nmessage: The request took too long. Do you want to try again?"))
        } finally {
            Device.server.start()
        }
        device.tap("Yes")
        assertTrue(device.screen().contains("label_text: Try again later"))
    }
}
