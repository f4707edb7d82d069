/*
 * Checks that touching the video thumbnail opens the player for "intro". The stream request must
 * carry the token that the stub server issued, and the two-second stream must play to its end and
 * report 2 as its progress.
 */
package com.prilavik.one.media

import com.prilavik.one.AppTest
import com.prilavik.one.activities.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.videoTokens

@Config(qualifiers = "h4000dp")
class VideoTest : AppTest() {
    @Test
    fun aVideoControlOpensThePlayerWithTheTokenInItsUrlAndReportsProgress() {
        val device = mediaDevice().touch("video_thumbnail")
        assertTrue(device.activity is VideoActivity)
        assertEquals("intro", device.activity.intent.getStringExtra(VideoActivity.EXTRA_VIDEO_ID))

        device.waitFor("the stream") { state.requestsTo("media/video/intro.m3u8").isNotEmpty() }
        // single() on both sides also asserts that exactly one token was issued and exactly one
        // stream request was made.
        assertEquals(state.videoTokens.single(), state.requestsTo("media/video/intro.m3u8").single().query["token"])
        // the two-second stream plays to its end
        device.play(3000).waitFor("the progress report") { state.videoProgress["intro"] == 2L }
        assertEquals("00:02", device.text("exo_position"))
    }
}
