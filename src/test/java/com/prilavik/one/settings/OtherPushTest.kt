/*
 * Checks two pushes that name no card or chat. A push with CardId 0 and alert text posts a
 * notification whose content intent targets the login screen. A push with no text posts nothing,
 * so exactly one notification is shown.
 */
package com.prilavik.one.settings

import android.app.Notification
import com.prilavik.one.AppTest
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.main.hubShown
import com.prilavik.one.main.view.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OtherPushTest : AppTest() {
    @Test
    fun aPushForNoCardOrChatOpensTheMainScreenAndOneWithoutTextShowsNothing() {
        val device = signedIn()

        device.push(mapOf("title" to "Reminder", "alert" to "Your plan starts today.", "AppId" to "demo.news", "CardId" to "0"))
        device.push(mapOf("title" to "Silent", "AppId" to "demo.news", "CardId" to "104"))

        val shown = device.notifications().single()
        assertEquals("Your plan starts today.", shown.extras.getString(Notification.EXTRA_TEXT))
        // The content intent's target is read through its shadow's saved intent, without sending
        // it.
        assertEquals(LoginActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        // tapped while the app runs: the session is valid, so a second main screen opens
        val first = device.activity
        device.tapNotification("Reminder")
        assertTrue(device.activity is MainActivity && device.activity !== first)
        device.hubShown()
    }
}
