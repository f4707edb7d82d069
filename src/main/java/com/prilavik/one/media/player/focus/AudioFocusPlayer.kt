package com.prilavik.one.media.player.focus

import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * An [ExoPlayer] that passes everything to the wrapped [player] and handles audio focus: focus is
 * requested when playback should start and abandoned when it stops; a loss pauses, a transient loss
 * that allows ducking lowers the volume, and a gain after a transient loss resumes.
 */
class AudioFocusPlayer(
    private val audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: SimpleExoPlayer
) : ExoPlayer by player {

    /** Set when a transient loss paused playback, so that the next gain resumes it. */
    private var resumeOnGain = false

    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                player.volume = 1f
                if (resumeOnGain) {
                    resumeOnGain = false
                    player.playWhenReady = true
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.volume = DUCK_VOLUME
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                resumeOnGain = player.playWhenReady
                player.playWhenReady = false
            }
            AudioManager.AUDIOFOCUS_LOSS -> setPlayWhenReady(false)
        }
    }

    private val focusRequest: AudioFocusRequestCompat by lazy {
        AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(focusListener)
            .build()
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            if (AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                player.playWhenReady = true
            }
        } else {
            resumeOnGain = false
            player.playWhenReady = false
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        }
    }

    // play() and pause() of the wrapped player would set its playWhenReady directly, past the focus
    // handling above.
    override fun play() = setPlayWhenReady(true)

    override fun pause() = setPlayWhenReady(false)

    private companion object {
        const val DUCK_VOLUME = 0.2f
    }
}
