/*
 * Draws an image placeholder: a fixed background color with a white-tinted vector icon centred on
 * it. The icon keeps its intrinsic size while the smaller side of the view reaches
 * placeholderInner. Below that it shrinks pixel for pixel, and it is left out once that side is
 * under placeholderMin.
 */
package com.prilavik.one.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import kotlin.math.min

class PlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(
        context,
        attrs,
        defStyleAttr
    ) {

    private val placeholderOuter = ImageUtils.dpToPx(PLACEHOLDER_OUTER_DP)
    private val placeholderMin = ImageUtils.dpToPx(PLACEHOLDER_MIN_DP)
    private val placeholderInner = placeholderOuter + placeholderMin

    private fun drawPlaceholder(canvas: Canvas) {
        canvas.drawColor(0xfff7f7f7.toInt())

        // Same as the smallest of width, height and placeholderInner: takeIf yields null above the
        // cap and the elvis replaces it.
        val minSize = min(width, height).takeIf { it <= placeholderInner } ?: placeholderInner

        if (minSize >= placeholderMin) {
            val resources = context.resources

            VectorDrawableCompat.create(resources, R.drawable.image_placeholder, context.theme)?.apply {
                // Shrink the icon by as much as the view is smaller than the full placeholder size
                val widthDecrement = placeholderInner - minSize
                val drawWidth = intrinsicWidth - widthDecrement
                val drawHeight =
                    intrinsicHeight - Math.round(intrinsicHeight.toFloat() / intrinsicWidth * widthDecrement)
                // drawWidth / 2 is integer division, so for odd sizes the icon can sit up to half
                // a pixel off centre before rounding.
                val left = Math.round(width / 2f - drawWidth / 2)
                val top = Math.round(height / 2f - drawHeight / 2)
                setBounds(left, top, left + drawWidth, top + drawHeight)
                // SRC_ATOP paints white only where the icon has pixels, keeping its shape.
                setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                draw(canvas)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPlaceholder(canvas)
    }

    private companion object {
        private const val PLACEHOLDER_OUTER_DP = 30
        private const val PLACEHOLDER_MIN_DP = 50
    }
}
