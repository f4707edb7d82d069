/*
 * Opens a learning item from discover and follows its web page, which loads with an access-token
 * cookie. A close sent by the page's script returns to the tracker with nothing tracked. The
 * completion link returns with one track request, 100% and the earned points shown, and no intent
 * sent out of the app.
 */
package com.prilavik.one.trackers

import com.prilavik.one.main.signedIn
import com.prilavik.one.main.state
import android.webkit.CookieManager
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.trackers.view.ui.TrackerActivity
import com.prilavik.one.trackers.view.ui.TrackerWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LearningItemTest : AppTest() {
    @Test
    fun theLearningPageClosesWithItsResult() {
        val device = signedIn().discover("Fire safety basics")
        assertTrue(device.activity is TrackerActivity)
        // Counts the requests to this item's track endpoint, read afresh at each assertion.
        fun tracks() = state.requestsTo("trackers/fire-learning/track").size

        device.tap("Start learning")
        assertTrue(device.activity is TrackerWebActivity)
        val link = "${Device.server.baseUrl}/trackers/fire-learning/learn"
        assertEquals(link, shadowOf(device.page()).lastLoadedUrl)
        // The page's link must carry the access token as a cookie.
        assertTrue(CookieManager.getInstance().getCookie(link).startsWith(".BriribexAccessToken=AccessToken="))

        // the page's script closes it without a result: nothing is tracked
        val bridge = shadowOf(device.page()).getJavascriptInterface("external")
        // The JavaScript interface registered as external is called by reflection, as the page's
        // script would call it, with the close message.
        bridge.javaClass.getMethod("notify", String::class.java).invoke(bridge, "close")
        device.settle()
        assertTrue(device.activity is TrackerActivity)
        assertEquals(0, tracks())

        // its last link ends the learning item: tracked and completed
        device.tap("Start learning")
        shadowOf(device.page()).webViewClient.shouldOverrideUrlLoading(device.page(), "tracker://LearningCompleteDone")
        device.settle()
        assertTrue(device.activity is TrackerActivity)
        assertEquals(1, tracks())
        assertTrue(device.texts().containsAll(listOf("100%", "You earned 50 points")))
        assertTrue(device.outside.isEmpty())
    }
}
