/*
 * Points the media card at a stream the server does not have, so the player fails and shows a
 * refresh button and an error toast. Tapping refresh hides the button and loads the stream again,
 * as the extra requests prove, until it fails once more.
 */
package com.prilavik.one.media

import android.view.View
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "h4000dp")
class VideoRefreshTest : AppTest() {
    @Test
    fun aStreamThatFailsOffersARefreshThatLoadsItAgain() {
        // the player gives up after its retries
        val device = mediaDevice(videoUrl = "${state.baseUrl}/media/video/removed").touch("video_thumbnail").play(10000)
        assertTrue(device.view("refresh_button").isShown)
        assertEquals("The video could not be played.", ShadowToast.getTextOfLatestToast())
        // Counting requests now lets the later check tell a new load from the earlier retries.
        val tries = state.requestsTo("media/video/removed").size

        device.tap("refresh_button")
        assertFalse(device.activity.findViewById<View>(R.id.refresh_button).isShown)
        device.play(10000)
        assertTrue(state.requestsTo("media/video/removed").size > tries)
        assertTrue(device.view("refresh_button").isShown)
    }
}
