/*
 * Shows a video thumbnail and, when tapped, opens VideoActivity with the resolved video URL,
 * thumbnail URL and video id as extras. Taps do nothing while the hosting BaseActivity reports no
 * connection, and the play icon is dimmed during that time. initializeControl must run before
 * onBecameVisible, since the thumbnail is loaded into the view it finds.
 */
package com.prilavik.one.views

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.prilavik.one.activities.VideoActivity
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.VideoField as VideoControl
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.showToast

/**
 * View for a [VideoControl]
 */
class VideoField(
    context: Context,
    videoControl: VideoControl,
    cloudApplication: CloudApplication,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId
) : AppFieldLayout<VideoControl>(
    context,
    cloudApplication,
    videoControl,
    viewModel,
    metricsId
),
    FullWidthField {
    private lateinit var thumbnail: ImageView
    // Playback is only allowed while a connection is available
    private var playIconVisible = false
    // The activity holds its connection listeners weakly; the field keeps its own for as long as it lives
    private var connectionListener: ((Boolean) -> Unit)? = null

    init {
        setFullWidthLayoutFlag(true)
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_video_field, this)
        thumbnail = findViewById(R.id.video_thumbnail)

        setOnClickListener {
            // The flag starts false, so taps do nothing until a connection callback arrives, and a
            // context that is not a BaseActivity never enables playback.
            if (!playIconVisible) return@setOnClickListener

            val videoUrl = viewModel.resolveBindings(oneControl.url)
            // Only the video URL is required; the thumbnail and id may resolve to null and are
            // passed on as they are.
            if (videoUrl.isNullOrBlank()) {
                context.showToast(R.string.video_could_not_find_url)
                return@setOnClickListener
            }
            val thumbnailUrl = viewModel.resolveBindings(oneControl.thumbnailUrl)
            val videoId = viewModel.resolveBindings(oneControl.videoId)

            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("com.prilavik.one.VideoActivity.EXTRA_VIDEO_URL", videoUrl)
            intent.putExtra("com.prilavik.one.VideoActivity.EXTRA_THUMBNAIL_URL", thumbnailUrl)
            intent.putExtra("com.prilavik.one.VideoActivity.EXTRA_VIDEO_ID", videoId)
            context.startActivity(intent)
        }

        (context as? BaseActivity)?.let { activity ->
            val playIcon: ImageView = findViewById(R.id.video_play_icon)
            // Without a connection the icon is drawn at alpha 119 of 255, about 47 percent
            // opacity.
            connectionListener = { hasConnection: Boolean ->
                playIconVisible = hasConnection
                playIcon.imageAlpha = if (hasConnection) 255 else 119
            }.also { activity.addConnectionListener(it) }
        }
    }

    override fun onBecameVisible() {
        val callback = createMetricsCallback()

        // Nothing is loaded when the thumbnail URL is missing, or when it resolves to null or
        // blank.
        oneControl.thumbnailUrl?.let { thumbnailUrl ->
            (viewModel.resolveBindings(thumbnailUrl))?.let { url ->
                if (url.isNotBlank()) {
                    ImageLoader.loadIntoView(this, url, thumbnail)
                }
            }
        }

        // The metrics callback created at the start runs only after the thumbnail load has been
        // requested.
        runCallback(callback)
    }
}
