/*
 * Three wrong PINs after a 61-second pause lead back to the web sign-in page with the
 * re-authenticate toast, and the stored PIN is removed from SecurePreferences.
 */
package com.prilavik.one

import com.prilavik.one.utils.SecurePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class UnlockTriesTest : AppTest() {
    @Test
    fun threeWrongPinsGoBackToTheWebSignIn() {
        val device = Device.launch().signIn("tries.user@example.com").away(61)

        device.enterPin("1111").enterPin("2222").enterPin("3333").waitFor("the sign-in page") { shows("webBrowser") }
        assertEquals("Entered incorrect pin too often. Please re-authenticate.", ShadowToast.getTextOfLatestToast())
        assertFalse(SecurePreferences.contains("com.prilavik.one.PREF_KEY_PIN"))
    }
}
