/*
 * Plays the media card's audio from a host name the app does not treat as its server, and checks
 * that those requests carry no user token. It then interrupts playback. Unplugged headphones pause
 * it and give up audio focus. A transient focus loss pauses it only until focus returns. A full
 * loss keeps it paused even after focus comes back.
 */
package com.prilavik.one.media

import android.content.Intent
import android.media.AudioManager
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The shadows route media session calls to the app's service and make the audio track play out on
 * the looper's clock, so play(ms) advances playback.
 */
@Config(qualifiers = "h4000dp", shadows = [ShadowSessionController::class, ShadowTimedAudioTrack::class])
class AudioInterruptionsTest : AppTest() {
    @Test
    fun unpluggedHeadphonesAndALossOfFocusPauseAndAnotherHostGetsNoToken() {
        // the same server under another host name
        val device = mediaDevice(audioUrl = state.baseUrl.replace("localhost", "127.0.0.1") + "/media/audio/other.wav")
        val audio = shadowOf(device.app.getSystemService(AudioManager::class.java))
        device.tap("play_pause").play(1000)
        assertEquals(R.drawable.ic_pause_white_24dp, device.icon("play_pause"))
        assertTrue(state.requestsTo("media/audio/other.wav").isNotEmpty())
        assertTrue(state.requestsTo("media/audio/other.wav").all { it.userId == null })

        device.app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        device.play(500)
        assertEquals(R.drawable.ic_play_arrow_white_24dp, device.icon("play_pause"))
        assertNotNull(audio.lastAbandonedAudioFocusRequest)

        device.tap("play_pause").play(500)
        // This is the listener the app registered with its last focus request; calling it directly
        // plays the system's part in reporting focus changes.
        val focus = audio.lastAudioFocusRequest.audioFocusRequest.onAudioFocusChangeListener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        device.play(500)
        assertEquals(R.drawable.ic_play_arrow_white_24dp, device.icon("play_pause"))
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        device.play(500)
        assertEquals(R.drawable.ic_pause_white_24dp, device.icon("play_pause"))

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        device.play(500)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        device.play(500)
        assertEquals(R.drawable.ic_play_arrow_white_24dp, device.icon("play_pause"))
    }
}
