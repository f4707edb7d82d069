/*
 * Shows a WebComponent in a WebView, either loading a URL resolved through the view model or
 * rendering the component's inline HTML as base64 data. initializeControl must run before
 * onBecameVisible, because it stores the settings and the web view that loading relies on. When
 * the control is proxied, requests to the cached host are fetched through HttpHelper and handed
 * back to the web view as raw responses. Registered with the container as a lifecycle listener,
 * the field resumes, pauses and destroys the web view, and its dismiss steps back through page
 * history. For fullscreen video, the shared FullScreenVideoContainer receives this web view and
 * its chrome client, and the activity's system bars and action bar are hidden until fullscreen
 * ends.
 */
package com.prilavik.one.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.WebComponent
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.http.injectCookies
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * View to which the data from a [WebComponent]
 * is applied.
 */
@SuppressLint("ViewConstructor")
class AppWebViewField(
    context: Context,
    cloudApplication: CloudApplication,
    webControl: WebComponent,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    container: FullScreenWebControl
) : AppFieldLayout<WebComponent>(
    context,
    cloudApplication,
    webControl,
    viewModel,
    metricsId
),
    FullWidthField,
    LifecycleCallbacks,
    Dismissible {

    /**
     * Null until initializeControl runs, and every use goes through a safe call, so lifecycle or
     * dismiss calls made before then do nothing.
     */
    private var webView: VideoEnabledWebView? = null
    /**
     * Assigned in initializeControl; onBecameVisible writes to it, so calling that first throws an
     * uninitialized-property exception.
     */
    private lateinit var settings: WebSettings

    init {
        // Registration happens before the web view exists, which the callbacks below tolerate
        // because webView is still null then.
        container.addLifeCycleListener(this)
    }

    override fun isDismissible(): Boolean {
        // Dismissing is offered only while there is history to go back to, which matches what
        // dismiss does.
        return webView?.canGoBack() ?: false
    }

    override fun onShow() {
        webView?.onResume()
    }

    override fun onHide() {
        webView?.onPause()
    }

    override fun onDestroy() {
        webView?.destroy()
    }

    override fun onStart() {}

    override fun onStop() {}

    override fun onLowMemory() {}

    override fun onSaveState(bundle: Bundle?) {}

    override fun dismiss() {
        // Steps one page back instead of closing the field.
        webView?.goBack()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initializeControl() {
        // Inflates into this layout, so the web view is looked up among this field's own children.
        inflate(context, R.layout.app_webview_field, this)
        orientation = VERTICAL

        val webView = findViewById<VideoEnabledWebView>(R.id.web_view)
        val settings: WebSettings = webView.settings.apply {
            // zoom out to fit the content width
            this.loadWithOverviewMode = true
            // enable zooming on screen
            this.builtInZoomControls = true
            // use the device width as viewport
            this.useWideViewPort = false
            // Prevent scaling web pages
            this.textZoom = 100
            // Enable javascript in WebView
            this.javaScriptEnabled = true
            // Enable DOM storage
            this.domStorageEnabled = true
            // Mix http/https urls and not only https
            this.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // useWideViewPort starts false here, but onBecameVisible sets it to true before every
            // URL load.
            this.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        this.settings = settings

        webView.webViewClient = object : WebViewClient() {
            // Both overloads load every navigation inside this web view instead of handing it to
            // another app. A redirect is left to the web view, so it adds no history entry.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean =
                request?.isRedirect != true && shouldOverrideUrlLoading(view, request?.url?.toString())

            // Returning true tells the web view that the load was already handled by calling
            // loadUrl on it here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                if (oneControl.isProxied) {
                    // The string overload checks the host as well, so only requests to the cached
                    // host are intercepted.
                    shouldInterceptRequest(view, request.url.toString())
                } else {
                    super.shouldInterceptRequest(view, request)
                }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // Intercept requests to our own server when proxied
                val interceptRequest = oneControl.isProxied &&
                    Uri.parse(url).host.equals(
                        PrilavikOne.cachedHost,
                        true
                    )
                // The host comparison ignores case, so an upper-case spelling of the cached host
                // is still intercepted, while any other host gets the default handling.
                return if (interceptRequest) {
                    // Runs on the thread the web view uses for the request, and blocks it until
                    // the fetch returns.
                    AppWebViewField.handleHttpRequest(url)
                } else {
                    super.shouldInterceptRequest(view, url)
                }
            }
        }

        // If a height has been set, use it
        val activity = webView.context as Activity
        val height = AppUtils.getScreenHeight(activity)

        // Full-screen controls and controls with no height fill the screen height minus 300, so a
        // height of 2000 gives 1700; otherwise the set height is multiplied by 90, so 4 gives 360.
        val newHeight =
            if (oneControl.height == 0 || oneControl.isFullScreen) {
                height - 300
            } else {
                oneControl.height * 90
            }

        val params = webView.layoutParams
        params.height = newHeight
        // The params are assigned back so that the view takes up the changed height.
        webView.layoutParams = params

        this.webView = webView
        // Fullscreen video is wired up only when the context implements SupportsFullScreen and
        // both its container and content view are set; otherwise the default chrome client stays
        // in place.
        val videoSupport = context as? SupportsFullScreen
        if (videoSupport != null) {
            videoSupport.videoContainer?.let { fullScreenContainer ->
                videoSupport.contentView?.let { contentView ->
                    val videoEnabledWebChromeClient =
                        VideoEnabledWebChromeClient(contentView, fullScreenContainer, null, this.webView)
                    videoEnabledWebChromeClient.setOnToggleFullScreenListener { fullScreen ->
                        val appCombatActivity = context as AppCompatActivity
                        val supportActionBar = appCombatActivity.supportActionBar
                        val flags: Int
                        if (fullScreen) {
                            // While fullscreen, the shared container holds this field's web view
                            // and client so its back handling reaches them; both are cleared on
                            // exit.
                            fullScreenContainer.webChromeClient = videoEnabledWebChromeClient
                            fullScreenContainer.webView = this.webView
                            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                            supportActionBar?.hide()
                        } else {
                            fullScreenContainer.webChromeClient = null
                            fullScreenContainer.webView = null
                            flags = 0
                            supportActionBar?.show()
                        }
                        // Fullscreen hides the navigation and status bars, and zero shows them
                        // again.
                        appCombatActivity.window.decorView.systemUiVisibility = flags
                    }

                    this.webView?.webChromeClient = videoEnabledWebChromeClient
                }
            }
        }
    }

    override fun onBecameVisible() {
        val callback = createMetricsCallback()

        // URL mode is used when there is no inline HTML or when the control is proxied, so
        // proxying takes precedence over inline HTML.
        if (!oneControl.hasHtmlContent() || oneControl.isProxied) {
            val dataUrl = oneControl.url
            if (dataUrl != null && dataUrl.isNotBlank()) {
                // A null or blank result after resolving bindings loads nothing.
                var html = viewModel.resolveBindings(dataUrl)

                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true

                if (html.isNullOrBlank().not()) {
                    if (oneControl.isProxied) {
                        // In proxied mode the resolved value is appended to the server URL, so a
                        // resolved "/page" loads serverUrl followed by "/page".
                        html = PrilavikOne.serverUrl + html
                    }
                    val url = html!!
                    launch {
                        // Cookies are injected before loadUrl, so the first request already
                        // carries them.
                        injectCookies(context, url)
                        // PDF links open in the Google Docs viewer, with the target URL encoded as
                        // a query parameter.
                        if (url.endsWith(".pdf")) {
                            webView?.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(url)}")
                        } else {
                            webView?.loadUrl(url)
                        }
                    }
                }
            }
        } else {
            // Show html
            val htmlContent = viewModel.resolveBindings(oneControl.htmlContent) ?: ""
            // Content that resolves to null or empty still renders a small placeholder page.
            val html = htmlContent.ifEmpty { "<html><body><br/><hr></body></html>" }
            // The HTML is passed base64-encoded so its characters are not read as URL syntax, and
            // the appended style keeps images within the view width.
            webView?.loadData(
                Base64.encodeToString(
                    (html +
                        "<style>img{display: inline;height: auto;max-width: 100%;}</style>").toByteArray(Charsets.UTF_8),
                    Base64.NO_PADDING
                ),
                "text/html; charset=utf-8",
                "base64"
            )
        }

        // URL loads are launched asynchronously, so this callback can run before the page has even
        // started loading.
        runCallback(callback)
    }

    /**
     * createFullScreenVideoContainer assigns videoContainer on the context that implements this.
     */
    interface SupportsFullScreen {
        val contentView: View?
        var videoContainer: FullScreenVideoContainer?
    }

    /**
     * Created once per SupportsFullScreen context and shared, it holds whichever web view is
     * currently fullscreen.
     */
    class FullScreenVideoContainer(context: Context) : FrameLayout(context) {

        internal var webView: VideoEnabledWebView? = null
        internal var webChromeClient: VideoEnabledWebChromeClient? = null

        /**
         * The chrome client is asked first, then page history; false means neither took the press,
         * so the caller must handle it.
         */
        fun handleBackPressed(): Boolean {
            val webViewRef = webView
            if (webViewRef != null) {
                val client = webChromeClient
                if (client != null && client.onBackPressed()) {
                    return true
                } else if (webViewRef.canGoBack()) {
                    webViewRef.goBack()
                    return true
                }
            }
            return false
        }

        fun pauseVideo() {
            webView?.let {
                // Going through back handling can also step the page back when the chrome client
                // does not consume it.
                handleBackPressed()
                it.onPause()
            }
        }
    }

    companion object {

        /**
         * Fetches the resource from url. Returns a suitable
         * [WebResourceResponse]
         */
        private fun handleHttpRequest(url: String): WebResourceResponse {
            // Blocks the calling thread until the response arrives.
            val result = runBlocking {
                // The URL is absolute, and the raw response is passed on, unparsed and uncached.
                HttpHelper.get(url, useCache = false, relativePath = false, parseBody = false, quietly = true)
            }

            val response = result.response
            var contentType: String? = null
            var charSet: String? = null
            // With no response or body, the stream, type and charset all stay null; a body without
            // a content type still streams, with a null type.
            val stream = response?.body?.let { body ->
                body.contentType()?.let { mediaType ->
                    contentType = mediaType.type + "/" + mediaType.subtype
                    charSet = mediaType.charset()?.name()
                }
                body.byteStream()
            }
            return WebResourceResponse(contentType, charSet, stream)
        }

        /**
         * Inflates a new [FullScreenVideoContainer] and
         * configures it so that it can be shared between the
         * different [VideoEnabledWebChromeClient] instances.
         */
        fun createFullScreenVideoContainer(context: Context): View? {
            // The container is stored on the context, so each field created in it finds the same
            // one.
            return if (context is SupportsFullScreen) {
                val view = FullScreenVideoContainer(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Stays hidden until a fullscreen video is shown.
                    visibility = View.GONE
                }
                context.videoContainer = view
                view
            } else {
                AppLogger.warn("You need to pass a SupportsFullScreen instance to AppWebViewField.createFullScreenVideoContainer!")
                null
            }
        }
    }
}
