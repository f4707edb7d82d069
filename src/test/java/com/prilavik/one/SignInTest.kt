/*
 * Signs a new user in and checks the main screen, the accepted terms version on the server, the
 * stored PIN and the fingerprint flag.
 */
package com.prilavik.one

import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.utils.SecurePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test
    fun newUserSignsInThroughTermsPinAndFingerprintOffer() {
        val device = Device.launch().signIn("new.user@example.com")

        assertTrue(device.activity is MainActivity)
        val state = Device.server.state
        assertEquals(state.termsVersion, state.userForEmail("new.user@example.com").termsAccepted)
        assertEquals(Device.PIN, SecurePreferences.getString("com.prilavik.one.PREF_KEY_PIN", null))
        // With true as the default, only a stored false passes.
        assertFalse(SecurePreferences.getBoolean("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED", true))
    }
}
