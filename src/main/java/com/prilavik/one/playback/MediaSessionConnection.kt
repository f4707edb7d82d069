/*
 * Keeps one app-wide link to a media browser service and republishes its session's connection
 * status, playback state and metadata as LiveData. Building the object calls connect() at once.
 * When the browser reports a connection, BrowserCallback creates the controller and registers
 * ControllerCallback, which forwards later session changes and substitutes the defaults for nulls.
 * transportControls works only after that first onConnected, because the controller is assigned
 * there. obtain() hands out the shared instance.
 */
package com.prilavik.one.playback

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * Class that manages a connection to a [MediaBrowserCompat] instance.
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) {
    /**
     * postValue delivers later on the main thread, so value reads null until that post runs; after
     * that the streams start as disconnected and the defaults.
     */
    val isConnected = MutableLiveData<Boolean>().apply { postValue(false) }
    val playbackStateLiveData = MutableLiveData<PlaybackStateCompat>().apply { postValue(defaultPlaybackState) }
    val metadataLiveData = MutableLiveData<MediaMetadataCompat>().apply { postValue(defaultMetadata) }
    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    private lateinit var mediaController: MediaControllerCompat

    private inner class BrowserCallback(private val context: Context) : MediaBrowserCompat.ConnectionCallback() {

        // Creates the controller for the browser's session and marks the connection as established
        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(ControllerCallback())
            }
            isConnected.postValue(true)
        }

        override fun onConnectionSuspended() {
            isConnected.postValue(false)
        }

        override fun onConnectionFailed() {
            isConnected.postValue(false)
        }
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {

        override fun onSessionDestroyed() {
            // This reuses browserCallback.onConnectionFailed(), which sets isConnected to false.
            browserCallback.onConnectionFailed()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackStateLiveData.postValue(state ?: defaultPlaybackState)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadataLiveData.postValue(metadata ?: defaultMetadata)
        }
    }

    /**
     * Declared before mediaBrowser because property initializers run in order and the browser is
     * given this callback when it is built.
     */
    private val browserCallback = BrowserCallback(context)

    private val mediaBrowser = MediaBrowserCompat(
            context,
            serviceComponent,
            browserCallback, /* Callback */
            null
    ).apply { connect() }

    companion object {

        @Volatile
        private var instance: MediaSessionConnection? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside the lock stops two threads from both constructing. Every call
         * after the first ignores its arguments.
         */
        fun obtain(context: Context, serviceComponent: ComponentName): MediaSessionConnection =
                instance ?: synchronized(this) {
                    instance ?: MediaSessionConnection(context, serviceComponent).also { instance = it }
                }
    }
}
