/*
 * Opens a micro app whose page control is the engine's video-enabled web view. Its chrome client
 * is made to show a custom view, as a page's full-screen video would, and the test checks the view
 * shows with the system bars hidden. Back then hides it, calls the page's callback and restores
 * the bars while staying in the app. The second half checks that links load inside the control and
 * that back first steps back one page.
 */
package com.prilavik.one.media

import android.view.View
import android.webkit.WebChromeClient
import com.prilavik.one.AppTest
import com.prilavik.one.engine.openApp
import com.prilavik.one.engine.signedIn
import com.prilavik.one.engine.views
import com.prilavik.one.microapp.view.ui.MicroAppActivity
import com.prilavik.one.views.VideoEnabledWebChromeClient
import com.prilavik.one.views.VideoEnabledWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The engine's web control in a micro app: a page's video full screen, links inside the control. */
class FullScreenWebTest : AppTest() {
    @Test
    fun aPagesVideoGoesFullScreenInTheMicroAppAndBackLeavesIt() {
        val device = signedIn()
        // Reading the lazy audio service starts it and wires the media session forwarding before
        // the app opens.
        audioService
        device.openApp("Showcase")
        val web = device.views().filterIsInstance<VideoEnabledWebView>().single()
        val video = View(device.activity)
        var hidden = false
        (shadowOf(web).webChromeClient as VideoEnabledWebChromeClient).onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        device.settle()
        assertTrue(web.isVideoFullscreen())
        assertTrue(video.isShown)
        // Both flags together mean the navigation and status bars are hidden while the video fills
        // the screen.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN, device.activity.window.decorView.systemUiVisibility)

        device.back()
        assertTrue(device.activity is MicroAppActivity)
        assertTrue(hidden)
        assertFalse(web.isVideoFullscreen())
        assertFalse(video.isShown)
        assertEquals(0, device.activity.window.decorView.systemUiVisibility)
        assertTrue(device.screen().contains("Showcase for Alex"))

        // the field's links open inside it, and back goes back a page before it leaves the app
        val client = shadowOf(web).webViewClient
        listOf("welcome.html", "plain.html").map { "${state.baseUrl}/media/pages/$it" }.forEach {
            assertTrue(client.shouldOverrideUrlLoading(web, it))
            shadowOf(web).pushEntryToHistory(it) // the engine's history of the pages it loaded
        }
        assertEquals("${state.baseUrl}/media/pages/plain.html", web.url)
        device.back()
        assertTrue(device.activity is MicroAppActivity)
        assertEquals("${state.baseUrl}/media/pages/welcome.html", web.url)
    }
}
