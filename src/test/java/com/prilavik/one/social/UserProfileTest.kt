/*
 * Opens a card author's profile from the hub and checks its name and cards, then its mail and call
 * buttons. With no app to handle mail, the mail button shows a toast and sends nothing out of the
 * app. Once apps are installed, the two buttons send out a mailto view intent and a tel dial
 * intent, in tap order.
 */
package com.prilavik.one.social

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.hubShown
import android.content.Intent
import android.net.Uri
import com.prilavik.one.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class UserProfileTest : AppTest() {
    @Test
    fun aCardHeaderOpensTheAuthorsProfileWhichCallsAndMails() {
        val device = signedIn().hubShown().tap("Priya Shah")
        val profile = device.screen()
        assertTrue(profile.contains("profile_name: Priya Shah"))
        assertTrue(profile.contains("label_text: Review the holiday plan"))

        device.tap("email_button")
        assertEquals("No e-mail app found.", ShadowToast.getTextOfLatestToast())
        assertTrue(device.outside.isEmpty())

        val mail = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:priya.shah@example.com"))
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:+49 30 55501003"))
        device.installApps().tap("email_button").tap("phone_button")
        assertEquals(listOf(mail.action to mail.data, dial.action to dial.data), device.outside.map { it.action to it.data })
    }
}
