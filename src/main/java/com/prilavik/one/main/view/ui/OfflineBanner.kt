/*
 * Shows a banner at the top of the parent view while the app is offline and slides it in or out
 * when connectivity changes. The view is inflated and added to the parent as soon as an instance
 * is built. isBannerShown records which slide ran last, and the animation listener sets the
 * banner's visibility at the start and end of each slide.
 */
package com.prilavik.one.main.view.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.mytemobile.R

/**
 * Instances come only from Factory.create, which returns null unless offline mode is enabled.
 */
class OfflineBanner private constructor(parent: ViewGroup, inflater: LayoutInflater) {

    private val offlineBanner = inflateBanner(parent, inflater)
    /**
     * Flipped on each slide that starts, before the animation finishes, so it tracks the last
     * slide requested rather than what is on screen.
     */
    private var isBannerShown = false

    private fun inflateBanner(parent: ViewGroup, inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.offline_banner, parent, false).also {
            parent.addView(it)
        }
    }

    /**
     * Example: banner hidden (false) and connected is false, so isOnline() is checked; if it also
     * returns false, animateBanner slides the banner in.
     */
    fun onConnectionChanged(connected: Boolean) {
        // The argument only decides whether to act; the animation uses the current
        // PrilavikOne.isOnline.
        if (isBannerShown == connected) {
            animateBanner(PrilavikOne.isOnline())
        }
    }

    fun animateBanner(connected: Boolean) {
        if (isBannerShown == connected) {
            val slideAnimation = when(isBannerShown) {
                true -> AnimationUtils.loadAnimation(PrilavikOne.context, R.anim.slide_down)
                false -> AnimationUtils.loadAnimation(PrilavikOne.context, R.anim.slide_up)
            }
            slideAnimation.setAnimationListener(animationListener)
            offlineBanner.startAnimation(slideAnimation)
            // A second call with the same connected value is then ignored, because the flag no
            // longer equals it.
            isBannerShown = !isBannerShown
        }
    }

    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            // Online is checked again when the slide ends, so a banner that slid in while offline
            // stays visible.
            if (PrilavikOne.isOnline()) {
                offlineBanner.visibility = View.GONE
            }
        }

        override fun onAnimationStart(animation: Animation) {
            offlineBanner.visibility = View.VISIBLE
        }

    }

    companion object Factory {
        fun create(parent: ViewGroup, inflater: LayoutInflater): OfflineBanner? {
            // A false or unset value from getOfflineEnabled() gives no banner at all, so callers
            // must allow for null.
            return if (AppState.getOfflineEnabled().value == true) {
                OfflineBanner(parent, inflater)
            } else {
                null
            }
        }
    }
}
