package com.prilavik.one.cards.view.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.shapes.Shape
import androidx.core.content.ContextCompat
import com.prilavik.one.mytemobile.R

/**
 * The banner of an important card: a triangle in the top end corner of its view, in the
 * important-banner colour.
 */
class ImportantBannerShape(context: Context) : Shape() {
    private val color = ContextCompat.getColor(context, R.color.important_banner_color)
    private val path = Path()

    override fun onResize(width: Float, height: Float) {
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(width, 0f)
        path.lineTo(width, height)
        path.close()
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        paint.color = color
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
    }
}
