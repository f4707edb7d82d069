/*
 * Checks that answering Yes to the push question at sign-in sends the stub server a subscription.
 * It carries the issued Firebase token, device type 1, the ANDROID_ID and the brand.
 */
package com.prilavik.one.settings

import android.provider.Settings
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertEquals
import org.junit.Test

class PushRegistrationTest : AppTest() {
    @Test
    fun answeringYesSubscribesTheDeviceWithItsFirebaseToken() {
        // The token is issued before sign-in so that it is already in Firebase's store when the
        // app reads it.
        val device = Device.launch().issuePushToken("fcm-token-1")
        Settings.Secure.putString(device.app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")

        device.signIn(EMAIL).tap("Yes")

        val subscription = alex.pushSubscription!!
        assertEquals(listOf("fcm-token-1", "1", "device-7", "one"), listOf("token", "deviceType", "deviceId", "brand").map { subscription[it] })
    }
}
