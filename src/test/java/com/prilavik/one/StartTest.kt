/*
 * Launches the app and checks that it opens on the login form with the server field prefilled with
 * the server replacement's base URL, and that tapping login with no email shows the validation
 * toast and stays on that form.
 */
package com.prilavik.one

import android.widget.EditText
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {
    @Test
    fun launcherShowsTheLoginFormAndRefusesAnEmptyEmail() {
        val device = Device.launch()
        assertTrue(device.activity is LoginActivity)
        assertEquals(Device.server.baseUrl, device.activity.findViewById<EditText>(R.id.server_url).text.toString())

        device.tap("login_button")
        assertEquals(device.app.getString(R.string.toast_login_validate), ShadowToast.getTextOfLatestToast())
        assertTrue(device.activity is LoginActivity)
    }
}
