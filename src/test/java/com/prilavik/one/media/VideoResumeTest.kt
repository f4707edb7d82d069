/*
 * Checks that a video left in mid-play and opened again resumes at its position with a new stream
 * token. The test plays one second, sends the device away for 61 and comes back with the PIN. It
 * then checks the reported progress, the token in the latest stream request and the position
 * shown.
 */
package com.prilavik.one.media

import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.activities.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.videoTokens

@Config(qualifiers = "h4000dp")
class VideoResumeTest : AppTest() {
    @Test
    fun aVideoLeftAndOpenedAgainGoesOnWhereItWasWithANewToken() {
        val device = mediaDevice().touch("video_thumbnail")
        device.waitFor("a second played") { play(100); text("exo_position") == "00:01" }
        device.away(61).enterPin(Device.PIN).waitFor("the player") { activity is VideoActivity }
        // leaving reports the position; coming back takes a new token and starts where it was
        assertTrue(state.videoProgress["intro"]!! >= 1)
        device.waitFor("the stream again") { state.requestsTo("media/video/intro.m3u8").last().query["token"] == state.videoTokens.last() }
        // More than one issued token shows that the return asked for a new token rather than
        // reusing the first.
        assertTrue(state.videoTokens.size > 1)
        assertEquals("00:01", device.text("exo_position"))
    }
}
