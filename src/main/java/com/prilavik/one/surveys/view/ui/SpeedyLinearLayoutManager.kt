/*
 * Replaces the layout manager's smooth scroll with a scroller whose speed depends on screen
 * density, so a scroll's duration follows its distance in inches rather than in pixels.
 */
package com.prilavik.one.surveys.view.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager whose smooth scrolls move at a fixed speed of
 * [T_PIXELS_PER_MILLISECOND] ms per inch.
 */
class SpeedyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

        override fun smoothScrollToPosition(
                recyclerView: RecyclerView,
                state: RecyclerView.State?,
                position: Int
        ) {
            // A new scroller is built on each call, and the passed state is not read.
            val linearSmoothScroller = SpeedyScroller(recyclerView, recyclerView.context)
            linearSmoothScroller.setTargetPosition(position)
            startSmoothScroll(linearSmoothScroller)
        }

        class SpeedyScroller(
                view: RecyclerView,
                context: Context?
        ) : LinearSmoothScroller(context) {

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // LinearSmoothScroller reads this as milliseconds per pixel: 100 / densityDpi. At
                // 400 dpi each pixel takes 0.25 ms, so one inch (400 px) takes 100 ms.
                return T_PIXELS_PER_MILLISECOND / displayMetrics.densityDpi
            }
        }

        companion object {
            private const val T_PIXELS_PER_MILLISECOND = 100f
        }
}
