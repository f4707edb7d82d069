/*
 * Plays the media card's video until its position reads one second, then leaves with back and
 * waits for the server to record a progress of 1 for the intro video.
 */
package com.prilavik.one.media

import com.prilavik.one.AppTest
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp")
class VideoLeaveTest : AppTest() {
    @Test
    fun leavingWithBackReportsWhereItStopped() {
        val device = mediaDevice().touch("video_thumbnail")
        device.waitFor("a second played") { play(100); text("exo_position") == "00:01" }
        device.back().waitFor("the progress report") { state.videoProgress["intro"] == 1L }
    }
}
