/*
 * Supplies the values used when a session reports nothing or null: a STATE_NONE playback state at
 * position 0 and speed 0, and metadata holding a media ID and a zero duration but no media URI
 * key.
 */
package com.prilavik.one.playback

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

val defaultPlaybackState: PlaybackStateCompat = PlaybackStateCompat.Builder().run {
    setState(
            PlaybackStateCompat.STATE_NONE,
            /* position  */    0,
            /* playbackSpeed */ 0f
    )
    build()
}

val defaultMetadata: MediaMetadataCompat = MediaMetadataCompat.Builder().run {
    putString(
            /* key */   MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
            /* value */ ""
    )
    putLong(
            /* key */   MediaMetadataCompat.METADATA_KEY_DURATION,
            /* value */ 0L
    )

    build()
}
