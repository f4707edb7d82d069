/*
 * Blocks on a Glide future for its drawable. Any exception is logged under the given tag, or
 * "ImageLoader" if there is none, and turned into null.
 */
package com.prilavik.one.imagetools

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.FutureTarget
import com.prilavik.one.logging.AppLogger

internal suspend fun getDrawableFromFuture(future: FutureTarget<Drawable>, logTag: String?): Drawable? {
    return try {
        future.get()
    } catch (ex: Exception) {
        AppLogger.logInfo("There was an error while receiving an image.", ex, logTag ?: "ImageLoader")
        null
    }
}
