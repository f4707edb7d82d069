/*
 * Listens to the audio player and acts only on player state changes: when the state equals 4 it
 * clears playWhenReady and seeks back to position 0. Every other listener callback is overridden
 * with an empty body. The player passed in is the same AudioFocusPlayer this listener is
 * registered on.
 */
package com.prilavik.one.audio.services

import com.prilavik.one.media.player.focus.AudioFocusPlayer

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player

class PlayerEventListener(private val player: AudioFocusPlayer) : Player.Listener {
    override fun onRepeatModeChanged(i: Int) {
        // ignore
    }

    override fun onShuffleModeEnabledChanged(value: Boolean) {
        // ignore
    }

    override fun onPositionDiscontinuity(i: Int) {
        // ignore
    }

    override fun onPlayerError(error: PlaybackException) {
        // ignore
    }

    override fun onTracksChanged(tracks: Tracks) {
        // ignore
    }

    override fun onIsLoadingChanged(value: Boolean) {
        // ignore
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        // ignore
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // ignore
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // 4: playback has ended, so stop and rewind
        if (playbackState == 4) {
            // Clearing playWhenReady before the seek leaves the player paused at position 0
            // instead of starting playback again after the seek.
            player.playWhenReady = false
            player.seekTo(0)
        }
    }
}
