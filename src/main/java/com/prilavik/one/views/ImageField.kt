/*
 * Shows one image control, either as a drawable built from the control's image type or as a
 * picture loaded from a URL resolved against the view model. initializeControl must run first: it
 * inflates the layout and fixes the size, alignment and aspect ratio, plus the geometry of a
 * placeholder. onBecameVisible then loads the image or the drawable each time the field is shown.
 * Whether the image can be tapped comes from the control's tappable setting, which is read both
 * before loading and after a successful load. A tap opens ImageZoomActivity with a shared-element
 * transition on the image view.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import com.prilavik.one.activities.ImageZoomActivity
import com.prilavik.one.common.Logger
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ImageControl
import com.prilavik.one.controls.LayoutRow
import com.prilavik.one.controls.RowControl
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import java.util.Locale

@SuppressLint("ViewConstructor")
class ImageField(context: Context, cloudApplication: CloudApplication, imageControl: ImageControl, viewModel: ViewModel?, metricsId: Metrics.MetricsId)
    : AppFieldLayout<ImageControl>(context, cloudApplication, imageControl, viewModel, metricsId) {
    private lateinit var imageView: ImageView
    /**
     * Assigned in initializeControl only when the control has no image type, which is also the
     * only case in which onBecameVisible reads it.
     */
    private lateinit var placeholder: PlaceholderView
    /**
     * Created on first use and then reused, so later visibility passes only update its URL.
     */
    private val clickListener by lazy { ImageClickListener() }
    init {
        if (imageControl.isFullWidth()) setFullWidthLayoutFlag(true)
    }

    /**
     * tappable is first looked up as a field name. A Boolean value is used as is, a String is
     * parsed with toBoolean (only "true", ignoring case, gives true), and any other type gives
     * false. A null setting gives false.
     */
    private fun resolveBooleanValue(): Boolean {
        val value = oneControl.tappable
        if (value != null) {
            val field = viewModel.getField(value)
            if (field != null) {
                val containedValue = field.value
                if (containedValue != null) {
                    return when (containedValue) {
                        is Boolean -> containedValue
                        is String -> containedValue.toBoolean()
                        else -> false
                    }
                }
                // The field has no value; the setting counts as enabled when it is a binding expression.
                return value.contains("{!")
            }
            // No such field: the setting is a plain "true"/"false" switch.
            return value.lowercase(Locale.US).toBoolean()
        }
        return false
    }

    override fun initializeControl() {
        inflate(context, R.layout.app_image_field, this)
        imageView = findViewById(R.id.appimagefieldimage)
        val imageParams = (imageView.layoutParams as ConstraintLayout.LayoutParams)

        if (oneControl.isFullWidth()) {
            // FullWidth overrides layout, alignment and width/height.
            imageParams.startToStart = 0
            imageParams.endToEnd = 0
            // This will set the width, but if we need width for 16:9 or such, this will mess it up.
            imageParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        } else {
            imageParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            imageParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT

            // Default alignment - left.
            when (oneControl.align) {
                ImageControl.ImageAlignment.Center -> {
                    imageParams.startToStart = 0
                    imageParams.endToEnd = 0
                }
                ImageControl.ImageAlignment.Right -> {
                    // Keeping only the end constraint pins the image to the parent's end edge.
                    imageParams.endToEnd = 0
                }
                else -> {
                }
            }
        }

        // Presets are applied after alignment, so they override the width and height set above,
        // even for full width images.
        when (oneControl.preset) {
            ImageControl.ImagePreset.ProfilePicture -> {
                imageParams.width = ImageUtils.presetProfileSize
                imageParams.height = ImageUtils.presetProfileSize
            }
            ImageControl.ImagePreset.Icon -> {
                imageParams.width = ImageUtils.defaultIconSize
                imageParams.height = imageParams.width
            }
            else -> {
                // The engine provides aspect ratio information in the ImageControl.
                if(oneControl.estimatedWidth > 0 && oneControl.estimatedHeight > 0) {
                    // For example, estimates of 1600 and 900 give "1600:900", and ConstraintLayout
                    // derives one dimension from the other.
                    imageParams.dimensionRatio = "${oneControl.estimatedWidth}:${oneControl.estimatedHeight}"
                }
            }
        }
        imageView.layoutParams = imageParams

        // The placeholder is only for URL images; drawable images hide it right away.
        if(oneControl.hasImageType()) {
            this.findViewById<View>(R.id.placeholder).visibility = View.GONE
        } else {
            placeholder = this.findViewById(R.id.placeholder)
            val placeholderParams = (placeholder.layoutParams as ConstraintLayout.LayoutParams)
            placeholderParams.startToStart = imageParams.startToStart
            placeholderParams.endToEnd = imageParams.endToEnd
            // The placeholder copies the image's horizontal constraints. A wrap-content width
            // becomes full width, and a negative height constant such as WRAP_CONTENT or
            // MATCH_PARENT becomes 0, so the ratio decides the height.
            placeholderParams.width = if (imageParams.width != ConstraintLayout.LayoutParams.WRAP_CONTENT)
                imageParams.width else ConstraintLayout.LayoutParams.MATCH_PARENT
            placeholderParams.height = if (imageParams.height < 0)
                0 else imageParams.height
            // Without an image ratio the placeholder is centered at 4:3; a 400 px wide placeholder
            // would then be 300 px tall.
            val ratio = imageParams.dimensionRatio ?: run {
                placeholderParams.startToStart = 0
                placeholderParams.endToEnd = 0
                "4:3"
            }

            placeholderParams.dimensionRatio = ratio
            placeholder.layoutParams = placeholderParams
        }

        // The control's grandparent is taken as the row layout. In a flexible row the image is
        // scaled down to fit its bounds and is never enlarged.
        if (oneControl.parent is RowControl) {
            val parentRow = (oneControl.parent.parent) as LayoutRow
            if (parentRow.distribution == LayoutRow.Distribution.Flexible) {
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        }
    }

    override
    fun onBecameVisible() {
        val callback = createMetricsCallback()

        if (!oneControl.hasImageType()) {
            val imageUrl = oneControl.resolveUrl(viewModel)
            // The URL is stored now, but the listener is attached only after a successful load.
            if (resolveBooleanValue()) {
                clickListener.setImageUrl(imageUrl)
            } else if (hasOnClickListeners()) {
                setOnClickListener(null)
            }
            // A blank URL hides the whole field instead of leaving the placeholder showing.
            if (imageUrl.isNullOrBlank()) {
                visibility = View.GONE
                AppLogger.logWarning("Control did not contain an image URL.")
            } else {
                visibility = View.VISIBLE
                // Only the profile-picture flag varies here. The completion lambda hides the
                // placeholder whether or not the load succeeded.
                ImageLoader.loadIntoViewWithOptions(
                    this, imageUrl, imageView, null, null,null, null,
                    oneControl.preset == ImageControl.ImagePreset.ProfilePicture,
                    false
                ) { loaded, _ ->
                    placeholder.visibility = View.GONE
                    if (loaded) {
                        // The tappable setting is read again at completion, so the listener
                        // follows its value at that moment.
                        if (resolveBooleanValue()) {
                            setOnClickListener(clickListener)
                        }
                    } else {
                        AppLogger.logError("Could not load image for $imageUrl.")
                    }
                }
            }
        } else {
            // Image-type controls skip URL loading and tap handling and just show the drawable
            // built from the control.
            val drawable = ImageUtils.createDrawable(oneControl)
            imageView.setImageDrawable(drawable)
        }
        runCallback(callback)
    }

    private inner class ImageClickListener : View.OnClickListener {
        private var imageUrl: String? = null
        fun setImageUrl(imageUrl: String?) {
            this.imageUrl = imageUrl
        }

        /**
         * Hands the URL and a path for the drawable currently shown to the zoom activity, then
         * starts it with a scene transition that shares imageView under the name "image". This
         * works only when the context is an Activity.
         */
        override fun onClick(v: View) {
            val intent = Intent(context, ImageZoomActivity::class.java)
            intent.putExtra("com.prilavik.one.EXTRA_IMAGE_URL", imageUrl)
            ImageZoomActivity.putSmallImagePath(context, intent, imageView.drawable)
            val activity = context as Activity
            val transitionActivityOptions =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "image")
            context.startActivity(intent, transitionActivityOptions.toBundle())
        }
    }

}
