/*
 * Plays one HLS video full screen with ExoPlayer, using a URL and id passed as intent extras. The
 * player is created in initializePlayer and freed in releasePlayer. Which lifecycle callbacks do
 * that depends on the API level: onResume and onPause at 23 or lower, onStart and onStop above it.
 * Before each release, on errors and when playback pauses or ends, the window index, position and
 * autoplay flag are saved, and the position is reported to the server. On a playback error a
 * refresh button appears. Tapping it re-seeks and re-prepares the existing player with a freshly
 * fetched token.
 */
package com.prilavik.one.activities

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ProgressBar
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.prilavik.one.R
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.mytemobile.R as AppR
import com.prilavik.one.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.roundToLong

class VideoActivity : BaseActivity(),
                      Player.Listener,
                      PlayerControlView.VisibilityListener,
                      CoroutineScope {
    private lateinit var job:                    Job
    private lateinit var videoPlayerView:        PlayerView

    private var         player:                  SimpleExoPlayer? = null

    private var         shouldAutoPlay:          Boolean = true
    /**
     * The player's builder and the HTTP data source's transfer listener share this one meter.
     */
    private val         bandwidthMeter:          DefaultBandwidthMeter by lazy {
        DefaultBandwidthMeter.Builder(this).build()
    }
    private val         dataSourceFactory:       DefaultHttpDataSource.Factory by lazy {
        DefaultHttpDataSource.Factory().setUserAgent(
                Util.getUserAgent(this, "PrilavikOne")).setTransferListener(bandwidthMeter
        )
    }
    private val         handler:                 Handler by lazy { Handler() }
    private val         decorView:               View by lazy { window.decorView }
    private val         hideSystemUiRunnable     = Runnable { hideSystemUi() }
    private val         videoUri:                Uri by lazy {
        Uri.parse(intent.getStringExtra(EXTRA_VIDEO_URL))
    }
    private val         videoId:                 String? by lazy {
        intent.getStringExtra(EXTRA_VIDEO_ID)
    }
    /**
     * C.INDEX_UNSET means nothing was saved, so initializePlayer skips the seek.
     */
    private var         resumeWindow:            Int = C.INDEX_UNSET
    private var         resumePosition:          Long = C.TIME_UNSET

    private val backButton: ImageButton get() = findViewById(R.id.back_button)
    private val refreshButton: ImageButton get() = findViewById(R.id.refresh_button)

    /**
     * Coroutines run on the main thread, so prepare() and view updates inside launch happen there.
     * All of them except progress reports are cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext get() = job + Dispatchers.Main

    /**
     * Holds the last second the server accepted. A failed report leaves it unchanged, so the same
     * second is sent again on the next save.
     */
    private var lastProgressSecond = 0L
    /* Reports the playback position in whole seconds, skipping unchanged values. */
    private fun sendVideoMetrics() = launch(NonCancellable) {
        // The value is rounded to the nearest second, so 12499 ms gives 12 and 12500 ms gives 13.
        val secondsSinceStart = (resumePosition / 1000.0).roundToLong()

        if(secondsSinceStart == lastProgressSecond) {
            return@launch
        }

        val url = "video/progress/$videoId/$secondsSinceStart"
        val result = HttpHelper.fetch(
                url,
                null, null,
                false,
                false,
                false,
                true
        )

        if(result.response?.isSuccessful == true) {
            lastProgressSecond = secondsSinceStart
        }
    }

    private var refreshVisible = false
    /**
     * refreshVisible also tells initializePlayer to re-prepare an existing player.
     */
    private fun setRefreshVisible(visible: Boolean) {
        refreshVisible = visible
        refreshButton.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * Negative positions are clamped to 0. Every save, whether from release, error, instance-state
     * saving or screen sleep, also triggers a progress report.
     */
    private fun saveResumeState() {
        player?.run {
            resumeWindow = currentWindowIndex
            resumePosition = max(0L, currentPosition)
        }
        sendVideoMetrics()
    }
    private fun allowScreenSleep() {
        saveResumeState()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi(){
        decorView.systemUiVisibility = (
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // Hide the nav bar and status bar
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
        )
    }

    private fun initializePlayer() {
        // This is captured before player is assigned below, so the later check still knows a new
        // player was just built.
        val createPlayer = player == null
        if (createPlayer) {
            val builtPlayer = SimpleExoPlayer.Builder(this)
                    .setBandwidthMeter(bandwidthMeter)
                    .build()
            builtPlayer.addListener(this)

            videoPlayerView.player = builtPlayer
            builtPlayer.playWhenReady = shouldAutoPlay
            player = builtPlayer
        }
        // A new player, or an existing one after an error, gets a seek and a prepare. An existing
        // player that is still healthy is left untouched.
        if(createPlayer || refreshVisible) {
            player?.run {
                if (resumeWindow != C.INDEX_UNSET) seekTo(resumeWindow, resumePosition)
                launch {
                    // If the response is not a JsonResult, the stream URL is used without a token
                    // parameter.
                    val tokenObj = HttpHelper.get("video/token")
                    val uri = videoUri.buildUpon()

                    if(tokenObj is JsonResult) {
                        uri.appendQueryParameter("token", tokenObj.data.getString("token"))
                    }

                    // resetPosition and resetState are false, so the seek made above is kept when
                    // the new source loads.
                    prepare(HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(uri.build())), false, false)
                }
            }
            // This runs right away, before the coroutine above has prepared the source.
            setRefreshVisible(false)
        }

    }
    /**
     * Position and playWhenReady are saved before release, so the next initializePlayer resumes
     * where playback stopped, in the same play or pause state.
     */
    private fun releasePlayer() {
        player?.let {
            saveResumeState()
            shouldAutoPlay = it.playWhenReady
            it.release()
            player = null
        }
    }

    override fun onVisibilityChange(visibility: Int) {
        // The back button appears and hides together with the player controls.
        backButton.visibility = visibility
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Keys the activity does not consume are passed to the player view as media keys.
        return super.dispatchKeyEvent(event)
                || videoPlayerView.dispatchMediaKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        shouldAutoPlay = true

        setContentView(AppR.layout.activity_video)
        videoPlayerView = findViewById<PlayerView>(R.id.video_player).apply {
            requestFocus()
            setControllerVisibilityListener(this@VideoActivity)
        }

        backButton.setOnClickListener {
            onBackPressed()
        }

        refreshButton.setOnClickListener {
            initializePlayer()
        }

        // Values restored here take effect when onStart or onResume calls initializePlayer.
        savedInstanceState?.apply {
            resumeWindow = getInt(KEY_WINDOW)
            resumePosition = getLong(KEY_POSITION)
            shouldAutoPlay = getBoolean(KEY_SHOULD_AUTO_PLAY)

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onPause() {
        super.onPause()
        // At API 23 or lower the player lives between onResume and onPause; above that, it lives
        // between onStart and onStop.
        if (Build.VERSION.SDK_INT <= 23) {
            releasePlayer()
        }
        handler.removeCallbacks(hideSystemUiRunnable)
    }

    override fun onResume() {
        super.onResume()
        // The null check re-creates the player when onResume follows an onStart that left no
        // player.
        if (Build.VERSION.SDK_INT <= 23 || player == null) initializePlayer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Called first so the bundle gets the player's current position, not a stale one.
        saveResumeState()
        outState.putInt(KEY_WINDOW, resumeWindow)
        outState.putLong(KEY_POSITION, resumePosition)
        outState.putBoolean(KEY_SHOULD_AUTO_PLAY, shouldAutoPlay)
    }

    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT > 23) initializePlayer()
        hideSystemUi()
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > 23) {
            releasePlayer()
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlayerError(error: PlaybackException) {
        showToast(AppR.string.video_general_error)
        // The refresh button is the recovery path, and saving the position lets the retry resume
        // at the failure point.
        setRefreshVisible(true)
        saveResumeState()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // The spinner is shown only while buffering.
        findViewById<ProgressBar>(R.id.buffering).visibility =
                if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        when (playbackState) {
            Player.STATE_READY -> {
                // The screen stays on only while ready and playing. Pausing or ending lets it
                // sleep and saves the position.
                if(playWhenReady) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else allowScreenSleep()
            }
            Player.STATE_ENDED -> {
                allowScreenSleep()
            }
            Player.STATE_BUFFERING,
            Player.STATE_IDLE  -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            else                  -> Unit
        }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    companion object {
        /**
         * Callers put the stream URL and the video id under these keys. The id becomes part of the
         * progress report path.
         */
        const val EXTRA_VIDEO_URL =
                "com.prilavik.one.VideoActivity.EXTRA_VIDEO_URL"
        const val EXTRA_VIDEO_ID =
                "com.prilavik.one.VideoActivity.EXTRA_VIDEO_ID"

        private const val KEY_WINDOW = "RESUME_WINDOW"
        private const val KEY_POSITION = "RESUME_POSITION"
        private const val KEY_SHOULD_AUTO_PLAY = "SHOULD_AUTO_PLAY"
    }
}
