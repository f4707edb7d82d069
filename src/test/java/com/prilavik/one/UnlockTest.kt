/*
 * Signs in, stays away 61 seconds, and checks that the PIN screen greets the user by first name,
 * stays on a wrong PIN and opens the main screen on the right one.
 */
package com.prilavik.one

import android.widget.TextView
import com.prilavik.one.auth.view.ui.AuthenticateActivity
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UnlockTest : AppTest() {
    @Test
    fun afterAPauseAWrongPinIsRefusedAndTheRightOneUnlocks() {
        val device = Device.launch().signIn("sam.unlock@example.com").away(61)
        assertTrue(device.activity is AuthenticateActivity)
        assertEquals("Welcome back, Sam", (device.view("welcome_text") as TextView).text.toString())

        device.enterPin("9999")
        assertTrue(device.activity is AuthenticateActivity)

        device.enterPin(Device.PIN).waitFor("the main screen") { activity is MainActivity }
    }
}
