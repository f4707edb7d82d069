/*
 * Signs in with fingerprint unlock turned on and stays away long enough to be asked to unlock,
 * then checks that a refused finger keeps the authentication screen and an accepted one leads to
 * the main screen.
 */
package com.prilavik.one

import com.prilavik.one.auth.view.ui.AuthenticateActivity
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.utils.SecurePreferences
import org.junit.Assert.assertTrue
import org.junit.Test

class FingerprintUnlockTest : AppTest() {
    @Test
    fun afterAPauseAnUnknownFingerIsRefusedAndTheEnrolledOneUnlocks() {
        val device = Device.launch().signIn("finger.user@example.com", enableFingerprint = true)
        assertTrue(SecurePreferences.getBoolean("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED", false))

        device.away(61).pass(500)
        assertTrue(device.shows("Touch the fingerprint sensor"))
        // finger returns true only when something listens for a finger, so it also shows the
        // prompt is waiting.
        assertTrue(device.finger(false))
        assertTrue(device.activity is AuthenticateActivity)

        assertTrue(device.finger(true))
        device.waitFor("the main screen") { activity is MainActivity }
    }
}
