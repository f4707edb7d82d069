/*
 * Shows one image full screen with pinch zoom and an optional caption. A caller writes a preview
 * bitmap to a file with Launcher.putSmallImagePath and passes that path and the image URL as
 * intent extras. onCreate shows the preview at once with zoom off and a progress bar visible, then
 * loads a larger version through ImageLoader in a coroutine. The load callback hides the bar and
 * enables zoom. Coroutines run on coroutineJob plus the main dispatcher and are cancelled in
 * onDestroy, and the system bars are hidden again on every onStart.
 */
package com.prilavik.one.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.github.chrisbanes.photoview.PhotoView
import com.prilavik.one.R
import com.prilavik.one.androidext.checkEllipsis
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.imagetools.loadBitmapFromFile
import com.prilavik.one.imagetools.storeAsFile
import com.prilavik.one.imagetools.ImageLoader
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ImageZoomActivity: BaseActivity(), CoroutineScope {
    /**
     * Every launch in this class inherits this context, so all of them run on the main thread and
     * all stop when coroutineJob is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineJob + Dispatchers.Main

    private val coroutineJob: CompletableJob = Job()

    private val decorView: View by lazy { window.decorView }
    private val handler: Handler by lazy { Handler() }

    companion object Launcher {
        /**
         * The extra is written only for a BitmapDrawable whose bitmap is non-null. Any other
         * drawable leaves the intent unchanged, and the activity then opens with no preview.
         */
        fun putSmallImagePath(context: Context, intent: Intent, smallImage: Drawable) {
            if (smallImage is BitmapDrawable) {
                smallImage.bitmap?.let { bitmap ->
                    intent.putExtra(
                        "com.prilavik.one.EXTRA_SMALL_IMAGE_PATH",
                        bitmap.storeAsFile(context)
                    )
                }
            }
        }
    }

    private val hideSystemUiRunnable = Runnable { hideSystemUi() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_zoom)
        val closeButton = findViewById<ImageButton>(R.id.close_button)
        // The close button gets a translucent black background tint (alpha 0x99), so it stays
        // visible over bright images.
        ViewCompat.setBackgroundTintList(closeButton, ColorStateList.valueOf(0x99000000.toInt()))

        val buffering = findViewById<ProgressBar>(R.id.buffering)
        buffering.visibility = View.VISIBLE

        val photoView = findViewById<PhotoView>(R.id.photo_view)
        // Zoom stays off while only the preview is shown; the load callback turns it on.
        photoView.isZoomable = false

        val imageUrl = intent.getStringExtra("com.prilavik.one.EXTRA_IMAGE_URL")

        DisplayMetrics().let { metrics ->
            windowManager.defaultDisplay.getMetrics(metrics)
        }

        // When the path extra is absent, this is null, nothing shows until the load finishes, and
        // no placeholder is passed to the loader.
        val mediumImageDrawable =
            intent.getStringExtra("com.prilavik.one.EXTRA_SMALL_IMAGE_PATH")
                ?.let { loadBitmapFromFile(it) }
                ?.let { BitmapDrawable(resources, it) }
        // The request below only hands back the full image, so the preview is set here
        photoView.setImageDrawable(mediumImageDrawable)

        launch {
            // The decode size is the screen width times 1.5, rounded, and is used for both sides.
            // For example, a 1080 px wide screen gives 1620 × 1620.
            val decodeSize = (resources.displayMetrics.widthPixels * 1.5).roundToInt()
            val drawable = ImageLoader.loadImageForActivity(
                activity = this@ImageZoomActivity,
                url = imageUrl!!,
                width = decodeSize, height = decodeSize,
                placeholder = mediumImageDrawable
            ) { _, _ ->
                launch(Dispatchers.Main) {
                    findViewById<ProgressBar>(R.id.buffering).visibility = View.GONE
                    findViewById<PhotoView>(R.id.photo_view).isZoomable = true
                }
            }
            // The drawable returned by the loader replaces the preview once the suspending call
            // returns.
            findViewById<PhotoView>(R.id.photo_view).setImageDrawable(drawable)
        }

        closeButton.setOnClickListener {
            // This plays a shared element return transition if the caller started the activity
            // with one; otherwise it simply finishes.
            supportFinishAfterTransition()
        }

        // Callers must put the caption under exactly this key, or no caption is shown.
        val captionText = intent.getStringExtra("com.sitiron.one.EXTRA_CAPTION_TEXT")
        if (captionText != null) {
            val caption = findViewById<TextView>(R.id.caption)
            caption.text = captionText
            caption.visibility = View.VISIBLE
            caption.setOnClickListener {
                // A tap expands the caption only when checkEllipsis reports true; otherwise the
                // tap does nothing.
                if (caption.checkEllipsis()) {
                    findViewById<ScrollView>(R.id.expanded_caption_container).visibility =
                        View.VISIBLE
                    caption.visibility = View.GONE
                }
            }

            val expandedCaption = findViewById<TextView>(R.id.expanded_caption)
            expandedCaption.text = captionText
            // Tapping the expanded text collapses it back to the short caption.
            expandedCaption.setOnClickListener {
                findViewById<TextView>(R.id.caption).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.expanded_caption_container).visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops the image load and any pending callback coroutine, so none of
        // them touch views after destroy.
        coroutineJob.cancel()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(hideSystemUiRunnable)
    }

    override fun onStart() {
        super.onStart()
        // Hiding runs on each start, so returning to this activity hides the bars again.
        hideSystemUi()
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly. The LAYOUT flags keep the
        // content laid out as if the bars were gone, so the image does not jump when they appear.
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        )
    }
}
