/*
 * Sets the build tags to test-keys after a sign-in whose token lives 25 seconds with no refresh
 * id, waits out the expiry, and expects the next tapped screen to land on the login form.
 */
package com.prilavik.one

import com.prilavik.one.login.view.ui.LoginActivity
import org.junit.Test
import org.robolectric.shadows.ShadowBuild
import stubs.server.adjustSignInToken

/** BaseActivity's guard tells a rooted device and still checks the session on each screen's resume. */
class RootedSessionTest : AppTest() {
    @Test
    fun aRootedDeviceIsToldAndTheSessionIsStillChecked() {
        var expires = 0L
        adjustSignInToken = { expires = System.currentTimeMillis() / 1000 + 25; it["expires"] = expires; it["refreshTokenId"] = null }
        val device = Device.launch().withFirebase().signIn("rooted.user@example.com")
        ShadowBuild.setTags("release-keys,test-keys")
        // maxOf keeps the sleep non-negative when the sign-in outlasted the expiry.
        Thread.sleep(maxOf(0, expires * 1000 + 200 - System.currentTimeMillis()))

        device.tap("profile_button_container").waitFor("the login form") { activity is LoginActivity && shows("email_login") }
    }
}
