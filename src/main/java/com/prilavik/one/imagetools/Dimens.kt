package com.prilavik.one.imagetools

/** This many dp in pixels of the current display. */
fun Int.dpToPx(): Int = ImageUtils.dpToPx(this)

/** This many dp in pixels of the current display. */
val Int.dp: Int
    get() = ImageUtils.dpToPx(this)
