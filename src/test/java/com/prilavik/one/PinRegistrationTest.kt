/*
 * Takes a new user through the terms and PIN setup, checking that a wrong confirmation clears the
 * field and saves nothing, that three wrong confirmations in all return to the first PIN entry
 * with a failure toast, and that a matching pair stores the PIN.
 */
package com.prilavik.one

import android.widget.EditText
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PinRegistrationTest : AppTest() {
    @Test
    fun aMismatchIsRefusedAndThreeMissesStartOver() {
        val device = Device.launch().signInPage("pin.user@example.com")
            .waitFor("the terms") { shows("accept") }.tap("accept_checkedtextview").tap("accept")
            .waitFor("the PIN") { shows("first_digit") }.enterPin("1234")
            .waitFor("the confirmation") { shows("pin_confirm") }

        device.enterPin("1235")
        assertTrue(device.shows("pin_confirm"))
        assertEquals("", (device.view("pin_confirm") as EditText).text.toString())
        assertFalse(SecurePreferences.contains("com.prilavik.one.PREF_KEY_PIN"))

        // Together with 1235 these are three misses, after which the first-digit screen shows
        // again.
        device.enterPin("1236").enterPin("1237")
        assertEquals(device.app.getString(R.string.pin_confirm_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(device.shows("first_digit"))

        device.enterPin("2468").waitFor("the confirmation") { shows("pin_confirm") }.enterPin("2468")
        assertEquals("2468", SecurePreferences.getString("com.prilavik.one.PREF_KEY_PIN", null))
    }
}
