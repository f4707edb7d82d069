package com.prilavik.one.androidext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.util.TypedValue
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.FontRes
import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat
import com.prilavik.one.common.Logger
import org.kodein.di.android.closestDI
import org.kodein.di.instance

/**
 * Set the text style of the TextView from resources.
 * Logs an error if a [NullPointerException] is thrown while applying it.
 *
 * @param style The text appearance to apply
 * @param lineSpacingRes Resources with a value to use as the line spacing multiplier.
 * @param fontRes Font resources to apply to the TextView.
 */
fun TextView.applyTextStyle(
    @StyleRes style: Int,
    @DimenRes lineSpacingRes: Int,
    @FontRes fontRes: Int
) {
    try {
        setTextAppearanceCompat(style)
        // The dimen resource is read as a raw float and used as the multiplier, with no added
        // spacing.
        setLineSpacing(0f, readFloatResource(context, lineSpacingRes))
        typeface = ResourcesCompat.getFont(context, fontRes)
    } catch (e0: NullPointerException) {
        // The logger is resolved only on failure, through the view's context.
        val di by closestDI(context)
        val oneLogger: Logger by di.instance()
        oneLogger.logInfo("There was an error finding the font", e0)
    }
}

private fun readFloatResource(context: Context, @DimenRes resId: Int): Float {
    val outValue = TypedValue()
    context.resources.getValue(resId, outValue, true)
    return outValue.float
}

/**
 * Applies [style] to the receiver, using the older overload up to API 23.
 */
fun TextView.setTextAppearanceCompat(@StyleRes style: Int) {
    // API 23 and below use the older overload that takes a context.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
        setTextAppearance(this.context, style)
    } else {
        setTextAppearance(style)
    }
}

/**
 *  Applies a tint to any compound drawable for the TextView.
 */
fun TextView.tintCompoundDrawablesRelative(list: ColorStateList?, tintMode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        compoundDrawablesRelative.forEachIndexed { index, drawable ->
            if (drawable != null) {
                compoundDrawablesRelative[index] = drawable.mutate().apply {
                    setTintList(list)
                    setTintMode(tintMode)
                }
            }
        }
    } else {
        compoundDrawableTintList = list
        compoundDrawableTintMode = tintMode
    }
}

/**
 * Returns `true` if the TextView contains ellipsis.
 *
 * Requires the view to be laid out.
 */
fun TextView.checkEllipsis(): Boolean {
    val maxLines = lineCount
    if (maxLines >= 0) {
        for (i in 0..maxLines) {
            val hasEllipsis = layout.getEllipsisCount(i) > 0
            if (hasEllipsis) return true
        }
    }
    return false
}

/**
 * Applies an onPreDraw listener that calculates maxLines based on the size
 * of the view.
 */
fun TextView.ensureMaxLinesFitsView() = viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Usable height divided by line height, never below one line. Example: 200px measured,
        // 10px padding top and bottom, 30px lines gives 180 / 30 = 6.
        val newMaxLines = maxOf((measuredHeight - paddingTop - paddingBottom) / lineHeight, 1)
        // Setting maxLines only on change avoids requesting a new layout before every frame.
        if (maxLines != newMaxLines) {
            maxLines = newMaxLines
        }
        // Returning true lets the frame draw; the listener is never removed, so this runs before
        // every draw.
        return true
    }
})

/**
 * Applies an onPreDraw listener that removes the compound drawable padding
 * while the text is blank, and uses [padding] otherwise.
 */
fun TextView.ensureNoCompoundPaddingWhenEmpty(padding: Int) =
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            val newPadding = if (text.isNullOrBlank()) {
                0
            } else {
                padding
            }

            // Assigning only on change avoids a layout pass on every frame.
            if (compoundDrawablePadding != newPadding) {
                compoundDrawablePadding = newPadding
            }

            return true
        }
    })
