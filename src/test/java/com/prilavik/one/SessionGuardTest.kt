/*
 * Tests the session guard in two ways: with test-keys build tags, the launch shows the
 * rooted-device message; and a token that expires without a refresh id sends the next tapped
 * screen to the login form with the expiry toast.
 */
package com.prilavik.one

import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import stubs.server.adjustSignInToken

/** BaseActivity's guard on each screen's resume. */
class SessionGuardTest : AppTest() {
    @Test
    fun aRootedDeviceIsTold() {
        ShadowBuild.setTags("release-keys,test-keys")
        val device = Device.launch()
        assertTrue(device.shows(device.app.getString(R.string.rooted_not_allowed__body)))
    }

    @Test
    fun aTokenExpiredWithoutRefreshIdSignsOutOnTheNextScreen() {
        var expires = 0L // seconds; the sign-in takes some 12 s of the host's clock, which the token's expiry follows
        // The hook stamps the issued token's expiry at 25 seconds from now in epoch seconds and
        // drops its refresh id, so the app cannot renew it.
        adjustSignInToken = { expires = System.currentTimeMillis() / 1000 + 25; it["expires"] = expires; it["refreshTokenId"] = null }
        val device = Device.launch().withFirebase().signIn("expired.user@example.com")
        Thread.sleep(maxOf(0, expires * 1000 + 200 - System.currentTimeMillis()))

        device.tap("profile_button_container").waitFor("the login form") { activity is LoginActivity && shows("email_login") }
        assertEquals(device.app.getString(R.string.auth_token_expired_reauth), ShadowToast.getTextOfLatestToast())
    }
}
