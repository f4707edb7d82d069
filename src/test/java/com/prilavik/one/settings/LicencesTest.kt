/*
 * Checks that the licences setting opens a dialog titled with the licences string, and that Close
 * returns to the settings entry.
 */
package com.prilavik.one.settings

import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Test

class LicencesTest : AppTest() {
    @Test
    fun licencesOpenInADialog() {
        val device = signedIn().openSettings().tap("licenses")

        device.view(device.app.getString(R.string.licenses))
        device.tap("Close").view("licenses")
    }
}
