package com.prilavik.one.audio.services

import com.prilavik.one.media.player.focus.AudioFocusPlayer

import g.b.a.b.a0
import g.b.a.b.b1
import g.b.a.b.m1.d0
import g.b.a.b.o0
import g.b.a.b.o1.h_2
import g.b.a.b.r0

/**
 * Only the playback-state callback acts. Every other callback is a no-op.
 */
class PlayerEventListener(private val player: AudioFocusPlayer) : r0.a {
    override fun l(i: Int) {
        // ignore
    }

    override fun h(value: Boolean) {
        // ignore
    }

    override fun n(i: Int) {
        // ignore
    }

    override fun u(error: a0) {
        // ignore
    }

    override fun L(trackGroups: d0, trackSelections: h_2) {
        // ignore
    }

    override fun z() {
        // ignore
    }

    override fun N(value: Boolean) {
        // ignore
    }

    override fun c(playbackParameters: o0) {
        // ignore
    }

    override fun q(timeline: b1, manifest: Any?, reason: Int) {
        // ignore
    }

    override fun e(playWhenReady: Boolean, playbackState: Int) {
        // 4: playback has ended, so stop and rewind
        if (playbackState == 4) {
            // Both steps run only for state 4. Other states pass through untouched.
            player.b(false)
            player.x(0)
        }
    }
}
