/*
 * Image and window helpers for an Android app. The photo path runs getScaledPhotoFromUri, then
 * getBestScaleFactor (a bounds-only decode), then the real decode, then correctRotation. The URL
 * path runs resolveImageUrl, then withDensitySuffix. Other helpers round corners, draw initials
 * avatars and put image controls or user avatars into views. Shared state is one regex matcher
 * that is reset before each use, and a weak set of activities whose status bar flags were already
 * set. The icon sizes are read from resources when the object is first touched.
 */
package com.prilavik.one.imagetools

import com.prilavik.one.logging.AppLogger
import android.app.Activity
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.exifinterface.media.ExifInterface

import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ImageControl
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.StringUtils

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.regex.Pattern

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageUtils {
    private val densitySuffixMatcher = Pattern.compile("@\\d[xX]").matcher("")
    /**
     * These are evaluated when ImageUtils is first used, so PrilavikOne.context must already be set
     * by then.
     */
    @JvmField
    val defaultActionIconSize: Int = getDimenPixelSize(R.dimen.default_action_icon_size)
    @JvmField
    val defaultIconSize: Int = getDimenPixelSize(R.dimen.default_icon_size)
    val presetProfileSize: Int = getDimenPixelSize(R.dimen.preset_profile_size)

    // Keep track of which activities have been setup
    private val statusBarActivities: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Opens a fresh stream on the uri to read the EXIF orientation. Values "6", "3" and "8" map to
     * clockwise rotations of 90, 180 and 270 degrees. Any other value, a missing tag or an
     * unreadable stream returns the given bitmap unchanged. A rotated result is a new bitmap.
     */
    @JvmStatic
    fun correctRotation(context: Context, bitmap: Bitmap, uri: Uri): Bitmap {
        var input: InputStream? = null
        try {
            // A null stream returns early, but the finally block still runs and skips closing
            // because input is null.
            input = context.contentResolver.openInputStream(uri) ?: return bitmap
            when (ExifInterface(input).getAttribute(ExifInterface.TAG_ORIENTATION)?.lowercase(Locale.US)) {
                "6" -> return rotateBitmap(bitmap, 90)
                "3" -> return rotateBitmap(bitmap, 180)
                "8" -> return rotateBitmap(bitmap, 270)
            }
        } catch (e: IOException) {
            // After logging, control falls through to returning the unrotated bitmap.
            AppLogger.logEvent("Unable to access image at $uri to check for rotation.", e)
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                // closing failures are ignored
            }
        }
        return bitmap
    }

    /**
     * Produces a new filtered bitmap; for 90 or 270 degrees the sides swap, so 400x300 becomes
     * 300x400.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    private fun withDensitySuffix(originalUrl: String?, vm: ViewModel): String? {
        if (originalUrl == null) return null

        if (!originalUrl.isAppUrl(vm.appName)) {
            return originalUrl
        }

        val density = Resources.getSystem().displayMetrics.density
        val dotPos = originalUrl.lastIndexOf('.')
        // A dot at or before the last slash means the file name has no extension. With no dot at
        // all, -1 is never greater than the slash index, so the URL is returned.
        if (dotPos <= originalUrl.lastIndexOf('/')) {
            return originalUrl
        }

        var cutBeforePos = dotPos
        var existingSuffix = ""
        var urlWithoutSuffix = originalUrl

        val possibleSuffixPos = dotPos - 3
        if (possibleSuffixPos >= 0) {
            // has 3 chars, like @4x
            val candidateSuffix = originalUrl.substring(possibleSuffixPos, dotPos)

            if (densitySuffixMatcher.reset(candidateSuffix).matches()) {
                // an existing suffix like @4x is removed
                existingSuffix = candidateSuffix
                cutBeforePos = possibleSuffixPos
                // The stripped part started at possibleSuffixPos, so cutBeforePos now points at
                // the dot inside urlWithoutSuffix.
                urlWithoutSuffix = originalUrl.substring(0, possibleSuffixPos) + originalUrl.substring(dotPos)
            }
        }

        // app version 7 and above supports @1.5x and @4x
        val supportMultiDensity = vm.appVersionCode >= 7

        val wantedSuffix = when {
            supportMultiDensity && density >= 4 -> "@4x"
            density >= 3 -> "@3x"
            density >= 2 -> "@2x"
            supportMultiDensity && density >= 1.5 -> "@1.5x"
            else -> ""
        }


        // add what is wanted
        if (!wantedSuffix.equals(existingSuffix, ignoreCase = true)) {
            // When the suffixes are equal ignoring case, the else branch returns originalUrl, so
            // its casing is kept.
            urlWithoutSuffix = urlWithoutSuffix.substring(0, cutBeforePos) + wantedSuffix + urlWithoutSuffix.substring(cutBeforePos)
        } else {
            // the wanted suffix is already there
            urlWithoutSuffix = originalUrl
        }

        return urlWithoutSuffix
    }

    private fun String.isAppUrl(appId: String) =
            contains("/applications/$appId") || contains("/api/v2/app/files/$appId")

    /**
     * Runs on the IO dispatcher. Returns null when the file is not found or decoding yields
     * nothing. The descriptor is closed in the finally block on both the decode-failure return and
     * the success return.
     */
    suspend fun getScaledPhotoFromUri(context: Context, uri: Uri, maxsize: Int): Bitmap? = withContext(Dispatchers.IO) {
        val fileDescriptor: AssetFileDescriptor? = try {
            context.contentResolver.openAssetFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
            AppLogger.logEvent(e.message, e)
            null
        }

        fileDescriptor?.let { descriptor ->

            try {
                val bitmapOptions = BitmapFactory.Options()
                // The same descriptor is first read for bounds only, then decoded in full with the
                // computed sample size.
                bitmapOptions.inSampleSize = getBestScaleFactor(maxsize, descriptor)
                val bitmap = BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, bitmapOptions)
                        ?: return@withContext null

                // Rotation reads the EXIF data through its own stream on the uri, not through this
                // descriptor.
                return@withContext correctRotation(context, bitmap, uri)


            } finally {
                try {
                    descriptor.close()
                } catch (e: IOException) {
                    AppLogger.logInfo(e.message, e)
                }

            }
        }
        return@withContext null
    }

    /**
     * Calculates a power-of-two scale factor that brings the smallest side
     * of the image close to maxSize.
     *
     * @param maxSize - The wanted size of the smallest side
     * @param descriptor - Descriptor of the image
     * @return - Returns the inSampleSize value
     */
    suspend fun getBestScaleFactor(maxSize: Int, descriptor: AssetFileDescriptor): Int = withContext(Dispatchers.Default) {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds no pixels are returned; only outWidth and outHeight are filled.
        // Example: 1000x800 with maxSize 200 gives log(200/800)/log(0.5) = 2, so the factor is 4
        // and the decode is 250x200. If only the longer side exceeds maxSize, the result drops
        // below 1: 300x100 with maxSize 200 gives -1, then 0.5, which truncates to 0.
        // BitmapFactory treats a sample size of 1 or less as 1.
        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, options)

        // Calculate inSampleSize
        return@withContext if (options.outHeight > maxSize || options.outWidth > maxSize) {
            // Example: image size 200px, maxSize 40: result ~2.32192809488
            val rawResult = Math.log(maxSize / Math.min(options.outHeight, options.outWidth).toDouble()) / Math.log(0.5)

            // Rounded to the nearest power of two, example: pow(2, 2) = 4
            Math.pow(2.0, rawResult.roundToInt().toDouble()).toInt()
        } else {
            // Reached when neither side exceeds maxSize, which includes a failed bounds decode.
            1
        }
    }

    /**
     * @param radius >=0
     */
    fun roundCorners(bitmap: Bitmap, radius: Int, size: Size = Size(152, 152)): Bitmap {
        // A negative radius becomes 0, which gives square corners.
        val cornerRadius = if (radius >= 0) radius.toFloat() else .0f
        // The source is stretched to size without keeping its aspect ratio.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
        val result = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // The canvas starts fully transparent, so the area outside the rounded rectangle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = 0xffffffff.toInt()
        val rect = Rect(0, 0, scaledBitmap.width, scaledBitmap.height)
        val rectF = RectF(rect)
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        // SRC_IN keeps bitmap pixels only where the white rounded rectangle was drawn, so that
        // rectangle acts as a mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(scaledBitmap, rect, rect, paint)
        return result
    }

    @JvmStatic
    fun getDimenPixelSize(id: Int): Int {
        // Requires PrilavikOne.context to be set, which is why the size fields above depend on it.
        return PrilavikOne.context.resources.getDimensionPixelSize(id)
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        // Uses the system display density and truncates: 3 dp at density 1.5 gives 4.5, which
        // becomes 4.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun createTextAvatar(text: String, size: Size = Size(96, 96)): Bitmap {
        val paintBackground = Paint()
        val paint = Paint()
        paintBackground.color = Color.parseColor("#dddddd")
        paint.color = Color.parseColor("#333333")
        // The text size follows the height; the default of 96 gives 40 px.
        paint.textSize = size.height / 2.4f
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        val overlay = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(overlay)
        val xPos = canvas.width / 2.0f
        // The ascent is negative and the descent positive, so subtracting half their sum centres
        // the glyphs vertically on the canvas middle.
        val yPos = canvas.height / 2.0f - (paint.descent() + paint.ascent()) / 2.0f
        canvas.drawRect(.0f, .0f, size.width.toFloat(), size.height.toFloat(), paintBackground)
        canvas.drawText(text.uppercase(Locale.getDefault()), xPos, yPos, paint)
        // roundCorners is called with its default size, so the avatar returned is 152x152, not the
        // requested size.
        return roundCorners(overlay, 100)
    }

    @JvmStatic
    fun createDrawable(imageControl: ImageControl): DefaultImageDrawable? {
        return when {
            imageControl.hasImageType() -> DefaultImageDrawable.fromIndex(imageControl)
            else -> null
        }
    }

    /**
     * Returns true when a drawable was set or a load was started. Returns false for a null or
     * invisible control, or when no URL resolves.
     */
    fun showImageControl(imageControl: ImageControl?, targetView: ImageView, viewModel: ViewModel): Boolean {
        if (imageControl == null || !imageControl.isVisible) {
            return false
        }

        val drawable = createDrawable(imageControl)

        if (drawable != null) {
            drawable.setIntrinsicSize(defaultActionIconSize, defaultActionIconSize)
            targetView.setImageDrawable(drawable)
        } else {
            val url = imageControl.resolveUrl(viewModel) ?: return false
            ImageLoader.loadIntoViewWithOptions(targetView, url, targetView, width = ImageUtils.defaultActionIconSize, height = ImageUtils.defaultActionIconSize)
        }

        return true
    }


    @JvmStatic
    fun resolveImageUrl(original: String?, viewModel: ViewModel, versioned: Boolean): String? {
        // Returns null for null or blank input, and for a bound URL that ends with "?hash".
        if (original.isNullOrBlank()) {
            return null
        }

        // remove [chart] statements
        var resolvedUrl = viewModel.resolveBindings(original.replace("[chart]", ""))

        if (resolvedUrl != null) {
            if (resolvedUrl.endsWith("?hash")) {
                return null
            }

            resolvedUrl = AppUtils.normalizeUrl(resolvedUrl)

            // The steps run in order: normalize, then density suffix, then proxy. A null from the
            // suffix step ends with null.
            resolvedUrl = ImageUtils.withDensitySuffix(resolvedUrl, viewModel) ?: return null

            resolvedUrl = AppUtils.toProxiedUrl(resolvedUrl, versioned)
        }

        return resolvedUrl
    }

    /**
     * Initials come from the first two whitespace-separated tokens, so "ada byron king" gives
     * "ab", which createTextAvatar shows as "AB". Leading whitespace makes the first token empty,
     * and filtering it leaves one initial. An empty name falls back to the empty string.
     */
    fun loadUserAvatar(target: ImageView, userName: String, picUrl: String) {
        // create avatar
        val userInitials =
                userName.takeIf(String::isNotEmpty)?.split("\\s+".toRegex())
                        ?.take(2)
                        ?.filter { StringUtils.isNotEmpty(it) }
                        ?.mapNotNull { it[0] }
                        ?.joinToString(separator = "") ?: userName

        val avatar = createTextAvatar(userInitials)

        //If image url is available, download and add avatar as fallback
        if (picUrl.isNotBlank()) {
            // When the URL matches the current user's image URL (ignoring case), UserData does the
            // binding instead of a fresh load.
            if (picUrl.equals(UserData.imageUrl, true)) {
                UserData.bindImageView(target)
            } else {
                // The initials avatar is used only if the download fails, and the loaded image is
                // circle-cropped.
                ImageLoader.loadIntoViewWithOptions(
                        target,
                        picUrl,
                        target,
                        errorDrawable = BitmapDrawable(PrilavikOne.context.resources, avatar),
                        circleCrop = true
                )
            }
        } else {
            target.setImageBitmap(avatar)
        }
    }


    fun setDrawableIcon(icon: Drawable, textView: TextView) {
        // Only DefaultImageDrawable icons are resized; other drawables keep their own intrinsic
        // size.
        if (icon is DefaultImageDrawable) {
            icon.setIntrinsicSize(ImageUtils.defaultActionIconSize, ImageUtils.defaultActionIconSize)
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }


    /**
     * Does nothing unless both the colour and the icon choice are non-null.
     */
    fun setStatusBarColor(activity: Activity, backgroundColor: Int?, shouldUseWhiteIcons: Boolean?) {
        val window = activity.window
        if (backgroundColor != null && shouldUseWhiteIcons != null) {
            // The window flags are set once per activity; the weak set does not keep activities
            // alive.
            if (!statusBarActivities.contains(activity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarActivities.add(activity)
            }
            if (!shouldUseWhiteIcons) {
                val decorView = window.decorView
                // Assigns only the light status bar flag, which replaces every other
                // systemUiVisibility flag.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = backgroundColor
            } else {
                // Clears only the light status bar flag and keeps the other visibility flags.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                window.statusBarColor = backgroundColor
            }
        }
    }
}

/**
 * Top-level shortcuts that delegate to the ImageUtils methods of the same name.
 */
fun dpToPx(dp: Int): Int = ImageUtils.dpToPx(dp)

fun getDimenPixelSize(id: Int): Int = ImageUtils.getDimenPixelSize(id)
