/*
 * Opens change password from the profile settings with the web cookies cleared. It checks that one
 * sign-in request is made and the page loads with a session cookie already in place, then shows
 * its title with no dialog showing.
 */
package com.prilavik.one.media

import android.webkit.CookieManager
import com.prilavik.one.AppTest
import com.prilavik.one.activities.ChangePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "h4000dp", shadows = [ShadowPageWebView::class])
class ChangePasswordTest : AppTest() {
    @Test
    fun theChangePasswordPageLoadsWithTheSessionCookieSetFirst() {
        val device = mediaDevice().tap("profile_button").tap("settings").tap("security")
        // With the cookies cleared, the session cookie seen at load can only have been set after
        // this point.
        CookieManager.getInstance().removeAllCookies(null)
        device.tap("change_password")
        assertTrue(device.activity is ChangePasswordActivity)
        val web = device.waitFor("the page") { webView("change_password_web_view").url != null }.webView("change_password_web_view")
        val page = Shadow.extract<ShadowPageWebView>(web)
        assertTrue(page.lastLoadedUrl.startsWith("${state.baseUrl}/account/changepassword/?id="))
        assertEquals(1, state.requestsTo("cslogin").size)
        assertTrue(page.cookiesAtLoad!!.startsWith("StubSession="))

        device.loadPage("change_password_web_view")
        assertEquals("Change password", web.title)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
    }
}
