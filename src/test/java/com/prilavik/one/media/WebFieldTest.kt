/*
 * Checks the web fields of the "Media of the week" card detail. The page shadow records the URL
 * each web view was told to load and the cookies present when that load began. This shows which
 * page each field got, that the session cookies were set before loading, and the height each view
 * was given.
 */
package com.prilavik.one.media

import com.prilavik.one.AppTest
import com.prilavik.one.auth.token.Token
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.engine.allViews
import com.prilavik.one.views.VideoEnabledWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@Config(qualifiers = "h4000dp", shadows = [ShadowPageWebView::class])
class WebFieldTest : AppTest() {
    @Test
    fun theWebFieldsLoadTheirPagesWithTheSessionCookiesAndTheFullScreenOneFillsTheScreen() {
        val device = mediaDevice().touch("Media of the week")
        assertTrue(device.activity is CardDetailActivity)
        // Destructuring takes the first two web views in view-tree order: the inline field first,
        // then the full-screen one.
        val (field, full) = allViews(device.activity.window.decorView).filterIsInstance<VideoEnabledWebView>()
        val fieldPage = Shadow.extract<ShadowPageWebView>(field)
        assertEquals("${state.baseUrl}/media/pages/welcome.html", fieldPage.lastLoadedUrl)
        // the access token and the server's session cookie are set before the page loads
        assertTrue(fieldPage.cookiesAtLoad!!.contains(".BriribexAccessToken=AccessToken=${Token.token}"))
        assertTrue(fieldPage.cookiesAtLoad!!.contains("StubSession="))
        assertEquals(3 * 90, field.layoutParams.height)

        assertEquals("${state.baseUrl}/media/pages/plain.html", Shadow.extract<ShadowPageWebView>(full).lastLoadedUrl)
        // The full-screen field's height is the display height in pixels less 300.
        assertEquals(device.activity.resources.displayMetrics.heightPixels - 300, full.layoutParams.height)
    }
}
