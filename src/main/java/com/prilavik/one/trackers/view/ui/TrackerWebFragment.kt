/*
 * Hosts a tracker web page in a WebView. newInstance stores the URI and title in the arguments.
 * onActivityCreated reads them back, sets the header title and configures the WebView with
 * JavaScript and DOM storage. It also installs an "external" bridge that finishes the host
 * activity, then loads the URI after cookie injection inside a main-dispatcher coroutine. Every
 * navigation is reloaded in the same WebView, and the tracker completion URL also notifies the
 * listener. The listener is the host only when it implements OnLearningCompleteListener. The
 * coroutine job is cancelled in onDestroy.
 */
package com.prilavik.one.trackers.view.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.prilavik.one.R
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.http.injectCookiesIfTrustedDomain
import com.prilavik.one.views.ScreenHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class TrackerWebFragment :  BaseFragment(), CoroutineScope {

    private var listener: OnLearningCompleteListener? = null

    /**
     * Parent of every coroutine launched here; cancelling it in onDestroy stops a pending cookie
     * injection or page load.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {

        fun newInstance(uri: Uri, title: String) : TrackerWebFragment {
            return TrackerWebFragment().apply {
                arguments = Bundle().also {
                    // These key strings are read back in onActivityCreated, so both places must
                    // use the same keys.
                    it.putParcelable("com.prilavik.one.args.TRACKER_WEB_URI", uri)
                    it.putString("com.prilavik.one.args.TRACKER_WEB_TITLE", title)
                }
            }
        }
    }

    interface OnLearningCompleteListener {
        fun onLearningComplete()
    }

    class JsBridge(private val closeWebViewCallback: () -> Unit) {
        @JavascriptInterface
        fun notify(message: String?) {
            closeWebViewCallback()
        }
    }

    /**
     * Inner so it can reach the fragment's activity; when the fragment has no activity, invoking
     * it does nothing.
     */
    inner class CloseActivityCallback: () -> Unit {
        override fun invoke() {
            finishActivity()
        }

        private fun finishActivity() {
            activity?.finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All setup, including loading the page, is skipped when the fragment has no context.
        context?.let { context ->
            val title = arguments?.getString("com.prilavik.one.args.TRACKER_WEB_TITLE")
            requireView().findViewById<ScreenHeader>(R.id.toolbar).apply {
                setHeaderTitle(title)
            }
            requireView().findViewById<WebView>(R.id.web_view).apply {
                settings.apply {
                    setSupportZoom(false)
                    loadWithOverviewMode = true
                    setBuiltInZoomControls(true)
                    useWideViewPort = false
                    textZoom = 100
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                }
                addJavascriptInterface(JsBridge(CloseActivityCallback()), "external")
            }
            requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    // The completion marker is reported to the listener, but it still goes to
                    // loadUrl like any other URL.
                    if(url == "tracker://LearningCompleteDone") {
                        listener?.onLearningComplete()
                    }
                    view.loadUrl(url)
                    // Returning true stops the WebView's own navigation, so every URL is loaded
                    // through the loadUrl call above instead.
                    return true
                }
                override fun shouldOverrideUrlLoading(view: WebView, url: WebResourceRequest?): Boolean {
                    // The request overload forwards to the string overload so both paths share one
                    // handling; a null request passes a null URL.
                    return shouldOverrideUrlLoading(view, url?.url?.toString())
                }
            }
            requireView().findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, progress: Int) {
                    this@TrackerWebFragment.view?.findViewById<ProgressBar>(R.id.progress_bar)?.apply {
                        // The bar appears for any progress under 100 and hides at 100; if the
                        // fragment view is gone, the lookup yields null and nothing changes.
                        if (progress < 100 && visibility != View.VISIBLE) {
                            visibility = View.VISIBLE
                        }
                        this.progress = progress
                        if (this.progress == 100) {
                            visibility = View.GONE
                        }
                    }
                }
            }
            (arguments?.getParcelable("com.prilavik.one.args.TRACKER_WEB_URI") as Uri?)?.let { uri ->
                launch {
                    // Cookie injection runs before the load, so a qualifying domain has its
                    // cookies set before the first request.
                    injectCookiesIfTrustedDomain(context, uri)
                    requireView().findViewById<WebView>(R.id.web_view).loadUrl(uri.toString())
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves listener null, and the completion event is then dropped.
        if (context is OnLearningCompleteListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.prilavik.one.mytemobile.R.layout.tracker_web_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    fun getListener(): OnLearningCompleteListener? { return listener }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
