/*
 * Drives sign-ins through the web sign-in page with an account whose sign-in fails and one that
 * declines the terms, and checks that each ends on the login form with Token.tokenState Empty.
 */
package com.prilavik.one

import com.prilavik.one.auth.token.Token
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.ValidityState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Sign-ins that end back at the login form: each test ends signed out. */
class SignInRefusedTest : AppTest() {
    @Test
    fun failedSignInShowsTheMessageAndTheLoginForm() {
        val device = Device.launch().withFirebase().signInPage("fail.user@example.com")
            .waitFor("the login form") { activity is LoginActivity && shows("email_login") }

        // The toast wraps the server's failure text, which names the account, in the
        // authentication_failure format.
        assertEquals(device.app.getString(R.string.authentication_failure, "The account fail.user@example.com could not be signed in."),
            ShadowToast.getTextOfLatestToast())
        assertEquals(ValidityState.Empty, Token.tokenState)
    }

    @Test
    fun decliningTheTermsLogsOut() {
        val device = Device.launch().withFirebase().signInPage("decline.user@example.com")
            .waitFor("the terms") { shows("accept") }

        device.tap("header_close_button").waitFor("the login form") { activity is LoginActivity && shows("email_login") }
        assertEquals(ValidityState.Empty, Token.tokenState)
        // A termsAccepted of 0 shows that the declined terms were never recorded on the server.
        assertEquals(0, Device.server.state.userForEmail("decline.user@example.com").termsAccepted)
    }
}
