package com.prilavik.one.settings

import android.app.Notification
import com.prilavik.one.AppTest
import com.prilavik.one.login.view.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OtherPushTest : AppTest() {
    @Test
    fun aPushForNoCardOrChatOpensTheAppAndOneWithoutTextShowsNothing() {
        val device = signedIn()

        device.push(mapOf("title" to "Reminder", "alert" to "Your plan starts today.", "AppId" to "demo.news", "CardId" to "0"))
        device.push(mapOf("title" to "Silent", "AppId" to "demo.news", "CardId" to "104"))

        val shown = device.notifications().single()
        assertEquals("Your plan starts today.", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(LoginActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
