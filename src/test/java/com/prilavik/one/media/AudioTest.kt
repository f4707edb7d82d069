/*
 * Plays the media card's audio and checks the whole control. It covers the play/pause icon, the
 * elapsed time, and the notification with its single Pause or Play action. It also checks that
 * requests to the app's own server carry the user's id, and that dragging the seek bar jumps
 * playback.
 */
package com.prilavik.one.media

import android.app.Notification
import android.app.NotificationManager
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp", shadows = [ShadowSessionController::class, ShadowTimedAudioTrack::class])
class AudioTest : AppTest() {
    @Test
    fun anAudioControlPlaysPausesAndSeeksWithItsNotificationShown() {
        val device = mediaDevice()
        device.tap("play_pause").play(2500)
        assertEquals(R.drawable.ic_pause_white_24dp, device.icon("play_pause"))
        assertNotEquals("00:00", device.text("time_passed"))
        val playing = shadowOf(audioService.get()).lastForegroundNotification
        assertEquals("Playing in Prilavik One", playing.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Pause", playing.actions.single().title)
        // the server's own host gets the user's token
        assertTrue(state.requestsTo("media/audio/welcome.wav").all { it.userId == 1001L })

        device.tap("play_pause").play(500)
        val paused = device.text("time_passed")
        device.play(1500)
        // While paused, the elapsed time must not move, even after 1.5 s more of device time.
        assertEquals(paused, device.text("time_passed"))
        assertEquals(R.drawable.ic_play_arrow_white_24dp, device.icon("play_pause"))
        assertTrue(shadowOf(audioService.get()).isForegroundStopped)
        // After pausing, the service leaves the foreground, but its notification, fetched here by
        // id 55784, stays and now offers Play.
        val shown = shadowOf(device.app.getSystemService(NotificationManager::class.java)).getNotification(55784)
        assertEquals("Play", shown.actions.single().title)

        device.drag("progress", 2 / 3f).play(500)
        // Dragging to two thirds of the bar gives 00:20 elapsed and 00:10 left, so the clip is 30
        // s long.
        assertEquals("00:20", device.text("time_passed"))
        assertEquals("-00:10", device.text("time_remaining"))
    }
}
