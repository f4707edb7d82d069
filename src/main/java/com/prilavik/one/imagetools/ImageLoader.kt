/*
 * Builds Glide image requests for URLs and bitmaps, then either hands each request to an ImageView
 * or waits for the decoded Drawable inside a coroutine. Each public entry point picks a Glide
 * scope, which is a View, Activity, Fragment, Context or the application instance. It loads the
 * source, chooses the disk cache from the persist-images setting in AppState, and passes the
 * remaining arguments through the shared applyOptions extension. The suspend variants submit the
 * request and finish in asDrawable, while the others end in into(target). An optional callback is
 * wrapped in LoadListener so callers learn whether the load succeeded.
 */
package com.prilavik.one.imagetools

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.usage.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton: every call starts a fresh request, and the scope passed in decides which
 * lifecycle Glide ties that request to.
 */
object ImageLoader {

    private val TAG = ImageLoader::class.java.simpleName

    @JvmStatic
    fun loadIntoViewWithOptions(
        view: View,
        url: String,
        target: ImageView,
        placeholderRes: Int? = null,
        width: Int? = null,
        height: Int? = null,
        placeholder: Drawable? = null,
        skipTransition: Boolean = false,
        crossFade: Boolean = true,
        errorDrawable: Drawable? = null,
        circleCrop: Boolean = false,
        listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null
    ) {
        // Disk caching is AUTOMATIC only when the persist-images value is exactly true. A false or
        // a still-null value both select NONE, so the disk cache is neither read nor written.
        Glide.with(view)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener, errorDrawable, circleCrop)
            .into(target)
    }

    @JvmStatic
    fun loadIntoView(view: View, url: String, target: ImageView) {
        // Takes every default: no placeholder, no size override, animation on, AT_LEAST
        // downsampling, no error drawable, no circle crop and no callback.
        loadIntoViewWithOptions(view, url, target)
    }

    suspend fun loadImageForActivity(activity: Activity, url: String, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                                     placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                                     listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null): Drawable? {
        // Unlike the into-view variants, errorDrawable and circleCrop cannot be passed here, so
        // applyOptions falls back to its defaults for them. The submitted request has no fixed
        // size unless both width and height are given.
        return Glide.with(activity)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener)
            .submit()
            .asDrawable()
    }

    suspend fun loadImageForView(view: View, url: String, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                                 placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                                 listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null): Drawable? {
        return Glide.with(view)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener)
            .submit()
            .asDrawable()
    }

    suspend fun loadImageForFragment(fragment: Fragment, url: String, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                                     placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                                     listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null): Drawable? {
        return Glide.with(fragment)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener)
            .submit()
            .asDrawable()
    }

    suspend fun loadImageForUrl(url: String, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                                placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                                listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null,
                                circleCrop: Boolean = false, centerCrop: Boolean = false): Drawable? {
        // Uses the application instance as the Glide scope, so the request is not tied to any
        // screen's lifecycle. Here centerCrop is added after applyOptions, so it follows any
        // circle crop in the option chain.
        return Glide.with(PrilavikOne.instance)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener, circleCrop = circleCrop)
            .run { if (centerCrop) centerCrop() else this }
            .submit()
            .asDrawable()
    }

    fun loadIntoActivity(activity: Activity, url: String, target: ImageView, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                         placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                         errorDrawable: Drawable? = null, circleCrop: Boolean = false,
                         listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null) {
        Glide.with(activity)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener, errorDrawable, circleCrop)
            .into(target)
    }

    fun loadBitmapInto(context: Context, bitmap: Bitmap, target: ImageView, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                       placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                       listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null, centerCrop: Boolean = false) {
        // The Bitmap is loaded directly. Here centerCrop is added before applyOptions, the reverse
        // of loadImageForUrl, and errorDrawable and circleCrop cannot be passed.
        Glide.with(context)
            .load(bitmap)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .run { if (centerCrop) centerCrop() else this }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener)
            .into(target)
    }

    fun loadIntoFragment(fragment: Fragment, url: String, target: ImageView, placeholderRes: Int? = null, width: Int? = null, height: Int? = null,
                         placeholder: Drawable? = null, skipTransition: Boolean = false, crossFade: Boolean = true,
                         errorDrawable: Drawable? = null, circleCrop: Boolean = false,
                         listener: ((success: Boolean, resource: Drawable?) -> Unit)? = null) {
        Glide.with(fragment)
            .load(url)
            .run { if (AppState.getPersistImages().value == true) diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) else diskCacheStrategy(DiskCacheStrategy.NONE) }
            .applyOptions(placeholderRes, width, height, placeholder, skipTransition, crossFade, listener, errorDrawable, circleCrop)
            .into(target)
    }

    /**
     * Sets the caller's options on the same builder and returns it for chaining. The results of
     * the individual Glide calls are discarded, which works because RequestBuilder changes itself
     * in place and returns itself.
     */
    private fun RequestBuilder<Drawable>.applyOptions(placeholderRes: Int?, width: Int?, height: Int?, placeholder: Drawable?,
                                                    skipTransition: Boolean, crossFade: Boolean, listener: ((success: Boolean, resource: Drawable?) -> Unit)?,
                                                    errorDrawable: Drawable? = null, circleCrop: Boolean = false): RequestBuilder<Drawable> {
        if (placeholderRes != null)
            placeholder(placeholderRes)
        // A size override needs both numbers; if only one is given, neither is used.
        if (width != null && height != null)
            override(width, height)
        // If both placeholderRes and placeholder are given, this later call replaces the resource
        // placeholder, so the Drawable wins.
        if (placeholder != null)
            placeholder(placeholder)
        // dontAnimate removes the transition animation when the image is set on its target.
        if (skipTransition)
            dontAnimate()
        // The crossFade flag only picks the downsampling rule here. For a 1000x500 source and a
        // 200x200 size, AT_LEAST scales by the larger ratio, 0.4, to about 400x200, so both sides
        // stay at or above 200. AT_MOST scales by the smaller ratio, 0.2, to about 200x100, so
        // both sides stay at or below 200.
        downsample(if (crossFade) DownsampleStrategy.AT_LEAST else DownsampleStrategy.AT_MOST)
        // The callback is told about both success and failure but does not change how Glide
        // handles the result, because LoadListener returns false in both cases.
        if (listener != null)
            listener(LoadListener(listener))
        // Shown when the load fails.
        if (errorDrawable != null)
            error(errorDrawable)
        // The circle crop becomes the transformation applied to the decoded image before it
        // reaches the target.
        if (circleCrop)
            circleCrop()
        return this
    }

    // Waits for the request off the caller's thread; animated GIFs are set to loop forever
    private suspend fun FutureTarget<Drawable>.asDrawable(): Drawable? {
        // get() has no timeout and blocks until the load ends. If the load fails, Future.get
        // throws instead of returning null, so the exception reaches the suspend caller.
        val drawable = withContext(Dispatchers.IO) {
            this@asDrawable.get()
        }
        // This runs back on the caller's dispatcher, because withContext returns there. Starting
        // the GifDrawable now means it animates even before it is attached to a view.
        if (drawable is GifDrawable) {
            drawable.setLoopCount(GifDrawable.LOOP_FOREVER)
            drawable.start()
        }
        return drawable
    }

    /**
     * Adapts a two-argument Kotlin callback to Glide's RequestListener. Success always comes with
     * the loaded Drawable and failure always with null.
     */
    class LoadListener(private val listener: (success: Boolean, resource: Drawable?) -> Unit) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            listener.invoke(true, resource)
            return false // Let Glide go on and set the resource on the target
        }

        /**
         * The GlideException is not passed on, so callers only see false. Returning false lets
         * Glide go on to show the error drawable or placeholder as it normally would.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            listener.invoke(false, null)
            return false
        }
    }
}
