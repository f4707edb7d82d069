/*
 * Gives the sign-in token a content-access allowance of 1, cuts the network and checks that the
 * lock screen appears and stays until Unlock is tapped with the network back.
 */
package com.prilavik.one

import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.adjustSignInToken

class LockScreenTest : AppTest() {
    @Test
    fun aLockedTokenLocksTheScreenUntilTheServerIsReachedAgain() {
        adjustSignInToken = { it["contentAccessAllowedFor"] = 1 }
        val device = Device.launch().signIn("lock.user@example.com")
        val lockText = device.app.getString(com.prilavik.one.mytemobile.R.string.signin_lock_screen_text)

        device.network(false)
        Thread.sleep(1100)
        device.tap("profile_button_container").waitFor("the lock screen") { shows(lockText) }
        // Tapped while offline, Unlock must leave the lock text on screen.
        device.tap("Unlock")
        assertTrue(device.shows(lockText))

        device.network(true).tap("Unlock").waitFor("the screen unlocked") { !shows(lockText) }
    }
}
