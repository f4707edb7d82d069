/*
 * Prepares an ExoPlayer from a URI passed in by a media session connector; this is the only
 * prepare path that does any work. onPrepareFromUri first sets default headers on the shared HTTP
 * data source factory. It then builds a progressive source over that factory and starts the player
 * from position zero.
 */
package com.prilavik.one.audio.services

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.Token
import com.prilavik.one.http.getTimeZoneOffsetMinutes
import com.prilavik.one.utils.AppUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.Player

class UriPlaybackPreparer(
    private val exoPlayer: ExoPlayer,
    private val dataSourceFactory: HttpDataSource.Factory
) : MediaSessionConnector.PlaybackPreparer {
    /**
     * Media-ID, search and plain prepare requests are accepted but do nothing.
     */
    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
    }

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        // The bearer token and client headers are passed only when the URI host matches the server
        // host, ignoring case. A null host never matches.
        if (uri.host.equals(PrilavikOne.serverHost, true)) {
            // The token and the other header values are read on each call, so every new URI gets
            // the current values.
            dataSourceFactory.setDefaultRequestProperties(mapOf(
                "Authorization" to "Bearer ${Token.token}",
                "UserDeviceType" to "1",
                "X-Prilavik-MobileClient-Version" to PrilavikOne.getMobileClientVersion(),
                "Content-Type" to "application/json; charset=utf-8",
                "X-Prilavik-UtcOffset" to getTimeZoneOffsetMinutes().toString(),
                "Accept-Language" to AppUtils.getLanguageTag()
            ))
        } else {
            // The factory keeps its defaults between calls, so without this reset, headers set for
            // a server URI would also be sent to the next non-server URI.
            dataSourceFactory.setDefaultRequestProperties(emptyMap())
        }

        val fac = DefaultExtractorsFactory()
        val item = ProgressiveMediaSource.Factory(dataSourceFactory, fac)
        val desc = MediaDescriptionCompat.Builder()
        desc.setMediaUri(uri)
        // The description rides as the item's tag, where the queue navigator reads it back.
        val mediaSource = item.createMediaSource(MediaItem.Builder().setUri(uri).setTag(desc.build()).build())
        // Seeking to 0 starts the new item from its beginning, and playback then begins only if
        // the caller asked for it.
        exoPlayer.prepare(mediaSource)
        exoPlayer.seekTo(0L)
        exoPlayer.playWhenReady = playWhenReady
    }

    /**
     * No custom commands are handled; returning false reports the command as not handled.
     */
    override fun onCommand(
        player: Player,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ) = false

    override fun onPrepare(playWhenReady: Boolean) {
    }

    // ACTION_PLAY_FROM_URI | ACTION_PREPARE_FROM_URI
    override fun getSupportedPrepareActions() =
        139264L

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
    }
}
