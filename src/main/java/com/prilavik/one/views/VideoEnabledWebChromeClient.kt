package com.prilavik.one.views

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/**
 * Shows a page's full-screen video: the custom view of the page goes into [activityVideoView],
 * which is shown while [activityNonVideoView] (the content) is hidden; back leaves full screen.
 *
 * @param activityNonVideoView the content to hide while a video is full screen
 * @param activityVideoView the container of the full-screen video
 * @param loadingView shown while the video loads, or null
 * @param webView the web view this client serves
 */
open class VideoEnabledWebChromeClient(
    private val activityNonVideoView: View?,
    private val activityVideoView: ViewGroup?,
    private val loadingView: View?,
    private val webView: VideoEnabledWebView?
) : WebChromeClient() {

    /**
     * Told when the video enters (true) or leaves (false) full screen.
     */
    fun interface ToggledFullscreenCallback {
        fun toggledFullscreen(fullscreen: Boolean)
    }

    private var videoFullscreen = false
    private var videoView: View? = null
    private var videoViewCallback: CustomViewCallback? = null
    private var toggledFullscreenCallback: ToggledFullscreenCallback? = null

    fun isVideoFullscreen(): Boolean = videoFullscreen

    fun setOnToggleFullScreenListener(callback: ToggledFullscreenCallback) {
        toggledFullscreenCallback = callback
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (activityVideoView == null) {
            callback.onCustomViewHidden()
            return
        }
        videoView = view
        videoViewCallback = callback
        videoFullscreen = true
        activityNonVideoView?.visibility = View.INVISIBLE
        activityVideoView.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        activityVideoView.visibility = View.VISIBLE
        toggledFullscreenCallback?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        if (!videoFullscreen) return
        activityVideoView?.visibility = View.GONE
        videoView?.let { activityVideoView?.removeView(it) }
        activityNonVideoView?.visibility = View.VISIBLE
        videoViewCallback?.onCustomViewHidden()
        videoFullscreen = false
        videoView = null
        videoViewCallback = null
        toggledFullscreenCallback?.toggledFullscreen(false)
    }

    override fun getVideoLoadingProgressView(): View? = loadingView?.apply { visibility = View.VISIBLE }
        ?: super.getVideoLoadingProgressView()

    /**
     * Leaves full screen if a video is shown. Returns whether the back press was used.
     */
    fun onBackPressed(): Boolean {
        if (videoFullscreen) {
            onHideCustomView()
            return true
        }
        return false
    }
}
