/*
 * Pauses playback through the session's transport controls when Android broadcasts that audio is
 * becoming noisy, such as when headphones are unplugged. The registered flag means AudioService
 * can call register and unregister on every state change without registering twice or
 * unregistering a receiver that is not registered, which throws.
 */
package com.prilavik.one.audio.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

/**
 * Helper class for listening for when headphones are unplugged (or the audio
 * will otherwise cause playback to become "noisy").
 */
internal class BecomingNoisyReceiver(private val context: Context,
                                     sessionToken: MediaSessionCompat.Token) : BroadcastReceiver() {

    private var registered = false
    private val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /**
     * The pause goes through the session, so it reaches the player on the same path as any other
     * pause.
     */
    private val controller = MediaControllerCompat(context, sessionToken)

    fun register() {
        if (!registered) {
            context.registerReceiver(this, intentFilter)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            controller.transportControls.pause()
        }
    }
}
