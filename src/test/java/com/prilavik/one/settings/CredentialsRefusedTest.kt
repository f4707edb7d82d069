/*
 * Checks that a user name of only spaces with a password gets the refusal message as a toast.
 * Nothing is saved and the Payroll form stays open.
 */
package com.prilavik.one.settings

import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CredentialsRefusedTest : AppTest() {
    @Test
    fun theServersRefusalIsShownAndTheFormStays() {
        val device = signedIn().openSettings().tap("accounts").touch("Payroll")

        device.type("user_name", "   ").type("user_password", "secret").tap("save_button")

        assertEquals("User name and password must not be empty.", ShadowToast.getTextOfLatestToast())
        assertTrue(alex.credentials.isEmpty())
        // Looking up the save button checks that the form is still on screen.
        device.view("save_button")
    }
}
