/*
 * Narrows the shared session state to the item the UI is showing and derives display values from
 * it. Session metadata is copied into metadata only when the URI resolved from currentItem against
 * oneControl.url equals the session's media URI. When they differ, playbackState becomes null.
 * duration, position, remainingTime, isPlaying and isBuffering all derive from these two.
 * playOrPause toggles the session if it already holds the item, and otherwise asks it to play the
 * item's URI.
 */
package com.prilavik.one.playback

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.AudioComponent

/**
 * [androidx.lifecycle.ViewModel] that mediates between the UI and [MediaSessionConnection].
 */
class PlaybackViewModel(private val oneControl: AudioComponent, private val connection: MediaSessionConnection) : androidx.lifecycle.ViewModel() {

    val currentItem = MutableLiveData<ViewModel?>()
    private val metadata = MediatorLiveData<MediaMetadataCompat>()
    private val playbackState = MediatorLiveData<PlaybackStateCompat?>()

    /**
     * Last position seen in a non-null state; position returns it while playbackState is null, for
     * example while the session holds another item.
     */
    private var lastPosition : Long = 0

    /**
     * Null when the metadata lacks a duration key; map evaluates only while duration is observed,
     * directly or through remainingTime.
     */
    val duration: LiveData<Long?> = metadata.map { metadata ->
        when {
            metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DURATION) -> metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            else -> null
        }
    }

    val position = playbackState.map { state ->
        if (state != null) {
            state.position.also { lastPosition = it }
        } else {
            lastPosition
        }
    }

    /**
     * Each source change recomputes using the other source's current value; for example, duration
     * 180000 and position 45000 give 135000.
     */
    val remainingTime: LiveData<Long?> = MediatorLiveData<Long?>().apply {
        addSource(duration) { updateRemainingTimeFrom(this, it, position.value) }
        addSource(position) { updateRemainingTimeFrom(this, duration.value, it) }
    }

    /**
     * Buffering counts as playing, matching playOrPause, which pauses in either state; a null
     * state gives null. Only changed values are set, so observers are not told the same flag
     * twice.
     */
    val isPlaying: LiveData<Boolean?> = MediatorLiveData<Boolean?>().apply {
        addSource(playbackState) { state ->
            val isPlaying = if (state != null) {
                (state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_BUFFERING)
            } else {
                null
            }
            if (value != isPlaying) {
                setValue(isPlaying)
            }
        }
    }

    val isBuffering: LiveData<Boolean?> = MediatorLiveData<Boolean?>().apply {
        addSource(playbackState) { state ->
            // States carrying the "ByMe" extra leave the buffering flag unchanged
            val isBuffering = if (state?.extras?.containsKey("ByMe") == true) {
                return@addSource
            } else {
                // A null state yields false here, not null, because comparing a null receiver with
                // a constant is false.
                state?.state == PlaybackStateCompat.STATE_BUFFERING
            }
            if (value != isBuffering) {
                setValue(isBuffering)
            }
        }
    }

    val pendingPlay = MutableLiveData<Boolean>()

    private inner class MetadataObserver : Observer<MediaMetadataCompat?> {
        override fun onChanged(metadata: MediaMetadataCompat?) {
            updateMetadataFrom(this@PlaybackViewModel.metadata, currentItem.value, metadata)
        }
    }

    private inner class CurrentItemObserver : Observer<ViewModel?> {
        override fun onChanged(currentItem: ViewModel?) {
            updateMetadataFrom(metadata, currentItem, connection.metadataLiveData.value)
        }
    }

    private inner class ItemPlaybackStateObserver : Observer<ViewModel?> {
        override fun onChanged(currentItem: ViewModel?) {
            updatePlaybackStateFrom(playbackState, currentItem, connection.playbackStateLiveData.value)
        }
    }

    private inner class PlaybackStateObserver : Observer<PlaybackStateCompat?> {
        override fun onChanged(playbackState: PlaybackStateCompat?) {
            updatePlaybackStateFrom(this@PlaybackViewModel.playbackState, currentItem.value, playbackState)
        }
    }

    /**
     * Each mediator listens to both the item and the session, so a change in either reruns the URI
     * comparison.
     */
    init {
        metadata.addSource(connection.metadataLiveData, MetadataObserver())
        metadata.addSource(currentItem, CurrentItemObserver())

        playbackState.addSource(currentItem, ItemPlaybackStateObserver())
        playbackState.addSource(connection.playbackStateLiveData, PlaybackStateObserver())
    }

    private fun updateMetadataFrom(target: MutableLiveData<MediaMetadataCompat>, currentItem: ViewModel?, metadata: MediaMetadataCompat?) {
        if (currentItem == null || metadata == null) {
            return
        }

        // A blank resolved URL counts as null, so it matches session metadata with no media URI,
        // such as the defaults; Uri equality compares string forms.
        val controlSource = currentItem.resolveBindings(oneControl.url)?.takeUnless { it.isBlank() }?.let(Uri::parse)
        val sessionSource = metadata.bundle?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)?.let(Uri::parse)

        // Mismatched metadata leaves the previous value in place, whereas playback state is
        // cleared.
        if (controlSource == sessionSource && target.value != metadata) {
            target.setValue(metadata)
        }
    }

    private fun updatePlaybackStateFrom(target: MutableLiveData<PlaybackStateCompat?>, currentItem: ViewModel?, playbackState: PlaybackStateCompat?) {
        when (currentItem) {
            null -> return
            else -> {
                val controlSource = currentItem.resolveBindings(oneControl.url)?.takeUnless { it.isBlank() }?.let(Uri::parse)
                // Reads the connection's unfiltered metadata, not this class's metadata field.
                val sessionSource = connection.metadataLiveData.value?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)?.let(Uri::parse)

                if (controlSource == sessionSource) {
                    target.setValue(playbackState)
                } else {
                    // Null marks the session as busy with another item; position then keeps
                    // lastPosition and isPlaying becomes null.
                    target.setValue(null)
                }
            }
        }
    }

    /**
     * Update remaining time.
     */
    private fun updateRemainingTimeFrom(target: MutableLiveData<Long?>, duration: Long?, position: Long?) {
        // Negative durations are skipped, and nothing is set until both values exist, so
        // remainingTime keeps its last value.
        if (duration != null && duration >= 0 && position != null) {
            target.setValue(duration - position)
        }
    }

    fun playOrPause() {
        val controlSource = currentItem.value?.resolveBindings(oneControl.url)?.takeUnless { it.isBlank() }?.let(Uri::parse)
        val sessionSource = connection.metadataLiveData.value?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)?.let(Uri::parse)
        // Read before the check, so this call requires the connection to have reached onConnected.
        val controls = connection.transportControls

        if (controlSource == sessionSource) {
            connection.playbackStateLiveData.value?.run {
                when {
                    state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING -> controls.pause()
                    // Resumes when playing is allowed, or play/pause is allowed while paused
                    (actions and PlaybackStateCompat.ACTION_PLAY) != 0L
                            || ((actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L && state == PlaybackStateCompat.STATE_PAUSED) -> controls.play()
                    else -> Unit /* Do nothing */
                }
            }
        } else {
            // A null or blank item URL does nothing; no extras are passed.
            currentItem.value?.resolveBindings(oneControl.url)?.takeUnless { it.isBlank() }?.let(Uri::parse)?.let { controls.playFromUri(it, null) }
        }
    }

    fun seekTo(t: Int) {
        // t is in seconds and the session takes milliseconds, so 90 becomes 90000; multiplying by
        // 1000L widens to Long first.
        connection.transportControls.seekTo(t * 1000L)
    }
}
