package com.prilavik.one.audio.services

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.upstream.s
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.Token
import com.prilavik.one.http.timeZoneOffsetMinutes
import com.prilavik.one.utils.AppUtils
import g.b.a.b.b0
import g.b.a.b.i1.f_2
import g.b.a.b.m1.w
import g.b.a.b.r0
import g.b.a.b.v

class UriPlaybackPreparer(
    private val exoPlayer: b0,
    private val dataSourceFactory: s.b
) : MediaSessionConnector.PlaybackPreparer {
    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
    }

    /**
     * Builds a fresh media source for each URI and hands it to the player, replacing what was
     * prepared before.
     */
    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        // The bearer token and client headers are passed only when the URI host matches the server
        // host, ignoring case. A null host matches only a null server host.
        if (uri.host.equals(PrilavikOne.getServerHost(), true)) {
            dataSourceFactory.b().c(mapOf(
                "Authorization" to "Bearer ${Token.token}",
                "UserDeviceType" to "1",
                "X-Prilavik-MobileClient-Version" to PrilavikOne.getMobileClientVersion(),
                "Content-Type" to "application/json; charset=utf-8",
                "X-Prilavik-UtcOffset" to timeZoneOffsetMinutes.toString(),
                "Accept-Language" to AppUtils.getLanguageTag()
            ))
        } else {
            dataSourceFactory.b().a()
        }

        val fac = f_2()
        val item = w.a(dataSourceFactory, fac)
        val desc = MediaDescriptionCompat.Builder()
        desc.g(uri)
        item.b(desc.build())
        val mediaSource = item.a(uri)
        exoPlayer.C(mediaSource)
        exoPlayer.x(0L)
    }

    /**
     * No custom commands are handled, so false is returned for every one.
     */
    override fun onCommand(
        player: r0,
        controlDispatcher: v,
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
