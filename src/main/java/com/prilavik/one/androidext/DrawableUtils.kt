package com.prilavik.one.androidext

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

/**
 * Resize a drawable to the desired size in pixels by drawing it into a new bitmap.
 */
fun VectorDrawableCompat.resize(resources: Resources, width: Int, height: Int): Drawable {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    with(Canvas(bitmap)) {
        // Bounds match the bitmap so the drawable fills it at exactly the requested pixel size.
        setBounds(0, 0, width, height)
        draw(this)
        return BitmapDrawable(resources, bitmap)
    }
}
