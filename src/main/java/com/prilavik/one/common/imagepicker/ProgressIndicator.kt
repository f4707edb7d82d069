package com.prilavik.one.common.imagepicker

import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout

interface ProgressIndicator {

    /**
     * Animated visibility for progress bar container.
     * @param show If [true], shows the progressbar, otherwise hides it.
     */
    fun setProgressVisible(show: Boolean, progress_bar_holder: FrameLayout) {
        // Clearing first lets a new fade replace one still running, so rapid toggles end in the
        // last requested state.
        progress_bar_holder.clearAnimation() // cancel any ongoing disappearing animation
        if (show) {
            val anim = AlphaAnimation(0f, 1f)
            // Both fades last 200 ms.
            anim.duration = 200
            progress_bar_holder.startAnimation(anim)
            progress_bar_holder.visibility = View.VISIBLE
        } else {
            val anim = AlphaAnimation(1f, 0f)
            anim.duration = 200
            progress_bar_holder.startAnimation(anim)
            progress_bar_holder.visibility = View.GONE
        }
    }
}
