/*
 * Shows a web page in a WebView and routes its links, downloads and failures through state held in
 * BrowserViewModel. onCreate wires LiveData observers to the views, then checks the auth token on
 * the view model's IO scope before loadUrl runs on the main thread. BrowserWebViewClient sends
 * links on another host to an external opener, turns card links into PushActivity, and reports
 * main-frame load errors. When the view model marks a download as started, a broadcast receiver
 * waits for that download's completion, passes the id back to the view model and unregisters
 * itself. The web view's history goes into the saved-state bundle so a recreated activity can
 * restore the page instead of loading it again.
 */
package com.prilavik.one.activities

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.github.chrisbanes.photoview.PhotoView
import com.prilavik.one.R
import com.prilavik.one.PrilavikOne
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.http.getTimeZoneOffsetMinutes
import com.prilavik.one.http.openUri
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.ValidityState
import com.prilavik.one.utils.showToastOnUiThread
import com.prilavik.one.views.ScreenHeader
import com.prilavik.one.views.VideoEnabledWebView
import kotlinx.coroutines.launch

class BrowserActivity : BaseActivity() {

    /**
     * The registered flag makes register and unregister safe to call repeatedly. Both methods are
     * synchronized, so the flag and the actual register or unregister call change together.
     */
    private inner class  DownloadFinishedReceiver : BroadcastReceiver(), LifecycleObserver {

        private var registered = false

        @Synchronized
        fun register() {
            if (!registered) {
                // The download provider is another app, so the receiver is exported.
                ContextCompat.registerReceiver(
                    this@BrowserActivity, this,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    ContextCompat.RECEIVER_EXPORTED
                )
                registered = true
            }
        }

        /**
         * Every completed download on the device sends this broadcast, so only the one the view
         * model tracks counts. For example, with download 42 tracked, a broadcast for 17 is
         * ignored and one for 42 updates the status. Only one download is tracked, so the receiver
         * unregisters after the match.
         */
        override fun onReceive(context: Context?, reply: Intent?) {
            if (reply == null) {
                return
            }

            // -1 is used when the broadcast carries no id extra.
            val downloadId = reply.getLongExtra("extra_download_id", -1L)
            val id = viewModel.downloadId.value ?: return
            if (downloadId != id) {
                return
            }

            viewModel.updateDownloadStatus(downloadId)

            unregister()
        }

        /**
         * Runs on ON_DESTROY once the receiver is added as a lifecycle observer. The flag check
         * matters because unregistering a receiver that is not registered throws
         * IllegalArgumentException, and onReceive may already have unregistered it.
         */
        @Synchronized
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun unregister() {
            if (registered) {
                unregisterReceiver(this)
                registered = false
            }
        }
    }

    private class BrowserWebViewClient(
        private val view: VideoEnabledWebView,
        private val activity: BrowserActivity,
        private val savedState: Bundle?,
        url: String
    ) : WebViewClient() {

        /**
         * Returns true when the URI was consumed and the web view must not load it. The host
         * comparison ignores case, so "Example.com" matches "example.com".
         */
        private fun handleUri(uri: Uri): Boolean {
            if (!uri.host.equals(PrilavikOne.serverHost, true)) {
                openUri(activity, uri)
                activity.finish()
                return true
            }

            // Matches paths such as "/card/123" or "/#/card/123". A path like "/card/12a" or
            // "/card/123/x" does not match and loads in the web view as usual.
            val pathRegex = Regex("^/(?:#/)?card/\\d+\$")

            if (uri.path?.matches(pathRegex) == true) {
                // The regex guarantees the last segment is all digits. toLong can still throw
                // NumberFormatException when the number is beyond the Long range.
                val id = uri.pathSegments.last().toLong()
                val intent = Intent(view.context, PushActivity::class.java)
                    .apply {
                        // Adding a random number to the id gives each launched Intent a different
                        // action string.
                        action = "" + id + Math.random()
                        putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", id)
                    }
                view.context.startActivity(intent)

                // Close the browser so we don't come back to the webpage
                activity.finish()

                // if we handled it we're done
                return true
            }

            return false
        }

        /**
         * The URL acts as the header title until onPageFinished can replace it with the document
         * title.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)

            activity.viewModel.progressIndeterminate.value = false

            if (url != null) {
                activity.viewModel.title.value = url
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // A page with a blank or missing title keeps the URL as the header title.
            if (view != null && !view.title.isNullOrBlank()) {
                activity.viewModel.title.value = view.title
            }

            activity.viewModel.progressIndeterminate.value = false
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)

            // ignore an unknown error while a download is in progress
            if (error.errorCode == WebViewClient.ERROR_UNKNOWN && activity.viewModel.downloadStarted.value == true) {
                return
            }

            // Failed sub-resources such as images are ignored. Only a failed main document shows
            // the page-load retry UI.
            if (request.isForMainFrame) {
                // otherwise report that the page failed to load
                activity.viewModel.dismissed.value = true
            }
        }

        /**
         * Older WebView versions call this String overload, and it checks every URL. The request
         * overload below checks only main-frame navigations, so links inside frames load without
         * being routed.
         */
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)

            if (handleUri(uri)) {
                // if we handled it we're done
                return true
            }

            // only call super if we didn't handle it
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            if (request.isForMainFrame) {
                val url = request.url
                if (handleUri(url)) {
                    // if we handled it we're done
                    return true
                }
            }


            // only call super if we didn't handle it
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * The viewModels delegate keeps this instance across configuration changes, so download state
     * survives a rotation.
     */
    private val viewModel: BrowserViewModel by viewModels()

    /**
     * Created on first use, either by lifecycle.addObserver in onCreate or by register when a
     * download starts.
     */
    private val downloadReceiver: DownloadFinishedReceiver by lazy { DownloadFinishedReceiver() }

    /**
     * With a saved bundle the back/forward history is restored and no request is sent, so the
     * custom headers go only with a fresh load. The token is read at call time, after onCreate has
     * checked or refreshed it. A new client is installed on every call.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadUrl(url: String, savedInstanceState: Bundle?) {
        val webView = findViewById<VideoEnabledWebView>(R.id.web_view)

        // restore the previous web view state if there is one
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        } else {
            // open the URL
            webView.loadUrl(
                url, mapOf(
                    "Authorization" to "Bearer ${Token.token}",
                    "X-Prilavik-MobileClient-Version" to PrilavikOne.clientVersion,
                    "Accept-Language" to AppUtils.getLanguageTag(),
                    "UserDeviceType" to "1",
                    "X-Prilavik-UtcOffset" to getTimeZoneOffsetMinutes().toString()
                )
            )
        }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient =
            BrowserWebViewClient(
                webView,
                this,
                savedInstanceState,
                url
            )
        webView.setDownloadListener(viewModel.downloadListener)
    }

    /**
     * Indeterminate means the download is paused, and the label then says it is waiting for the
     * network.
     */
    private fun setDownloadIndeterminate(indeterminate: Boolean) {
        findViewById<ProgressBar>(R.id.download_progress)
            .apply {
                isIndeterminate = indeterminate
            }

        findViewById<TextView>(R.id.download_progress_label).apply {
            setText(if (indeterminate) {
                R.string.waiting_for_network
            } else {
                R.string.downloading
            })
        }
    }

    /**
     * Turning the download UI on also clears the page spinner, so the two progress bars never show
     * at the same time.
     */
    private fun setDownloadVisible(visible: Boolean) {
        if (visible) {
            // hide the page progress spinner while downloading
            viewModel.progressIndeterminate.value = false
        }

        // show or hide the download progress
        findViewById<ProgressBar>(R.id.download_progress).apply {
            visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        findViewById<TextView>(R.id.download_progress_label).apply {
            visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * The download failure and the page-load failure share this one retry UI. The click listener
     * is set only when showing, and the label text is set in both cases.
     */
    private fun showRetry(show: Boolean, listener: View.OnClickListener, @StringRes messageRes: Int) {
        val visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }

        arrayOf(
            findViewById<ImageButton>(R.id.retry),
            findViewById<TextView>(R.id.retry_label)
        ).forEach {
            it.visibility = visibility
            if (show) {
                it.setOnClickListener(listener)
            }
        }

        findViewById<TextView>(R.id.retry_label).apply {
            setText(messageRes)
        }
    }

    override fun onBackPressed() {
        // leave the activity when the web view has no history to go back to
        if (!findViewById<VideoEnabledWebView>(R.id.web_view).canGoBack()) {
            super.onBackPressed()
        }
        findViewById<VideoEnabledWebView>(R.id.web_view).goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_browser)

        // The page spinner shows from the start, before any URL handling.
        viewModel.progressIndeterminate.value = true

        viewModel.title.observe(this, Observer {
            findViewById<ScreenHeader>(R.id.toolbar).apply {
                setHeaderTitle(it)
            }
        })

        // A null URI means no preview, and the PhotoView keeps its current visibility.
        viewModel.imagePreviewUri.observe(this, Observer {
            if (it == null) {
                return@Observer
            }

            // show the image preview
            val photoView = findViewById<PhotoView>(R.id.image_display).apply {
                visibility = View.VISIBLE
            }

            ImageLoader.loadIntoActivity(this, it, photoView)
        })

        viewModel.downloadStarted.observe(this, Observer {
            // when a download starts, show its progress and listen for its completion
            if (it == true) {
                setDownloadVisible(true)
                downloadReceiver.register()
            } else {
                setDownloadVisible(false)
            }
        })

        // The chooser lets the user pick an app for the downloaded file. The activity finishes
        // whether or not an app was found.
        viewModel.openIntent.observe(this, Observer<Intent?>(
            fun(intent: Intent?) {
                if (intent == null) {
                    return
                }

                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(
                        Intent.createChooser(
                            intent,
                            getString(R.string.open_with)
                        )
                    )
                } else {
                    // no app found for file
                    showToastOnUiThread(R.string.no_app_found_for_file)
                }
                finish()
            })
        )

        viewModel.progress.observe(this, Observer<Int?>(
            fun(progress: Int?) {
                if (progress == null) {
                    return
                }

                findViewById<ProgressBar>(R.id.download_progress).apply {
                    this.progress = progress
                }
            })
        )

        // True shows the retry UI, and a tap retries the pending download. False hides the retry
        // UI.
        viewModel.failed.observe(this, Observer<Boolean?>(
            fun(failed: Boolean?) {
                if (failed == null) {
                    return
                }

                // show error reporting UI
                showRetry(failed, View.OnClickListener {
                    viewModel.retryPendingDownload()
                }, R.string.download_failed)
            })
        )

        viewModel.paused.observe(this, Observer<Boolean?>(
            fun(paused: Boolean?) {
                if (paused == null) {
                    return
                }

                setDownloadIndeterminate(paused)
            })
        )

        // Set to true by onReceivedError for a main-frame failure. When the value later becomes
        // false, the retry UI hides and the page reloads.
        viewModel.dismissed.observe(this, Observer<Boolean?>(
            fun(dismissed: Boolean?) {
                if (dismissed == null) {
                    return
                }

                showRetry(dismissed,
                    View.OnClickListener { _ ->
                        viewModel.clearDismissed()
                    }, R.string.page_load_failed
                )

                if (!dismissed) {
                    // the user chose to retry, so reload the page
                    findViewById<VideoEnabledWebView>(R.id.web_view).reload()
                }
            })
        )

        // A null value counts as false and hides the spinner.
        viewModel.progressIndeterminate.observe(this, Observer<Boolean?>(
            fun(show: Boolean?) {
                findViewById<ProgressBar>(R.id.page_progress).apply {
                    visibility = if (show == true) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }))

        // False makes the download bar indeterminate. Any other value, including null, makes it
        // determinate.
        viewModel.progressVisible.observe(this, Observer {
            findViewById<ProgressBar>(R.id.download_progress).isIndeterminate = (it == false)
        })

        // a download is already being tracked, so don't load anything again
        if (viewModel.downloadId.value != null) {
            // When the view model already tracks a download, for example after a rotation, the
            // observers above are enough. The receiver's lifecycle hook and the URL load are
            // skipped.
            return
        }

        lifecycle.addObserver(downloadReceiver)

        // handle the intent's URI
        intent.data?.let { uri ->
            if (uri.scheme?.startsWith("http") == true) {
                viewModel.title.value = uri.toString()
                // show the page progress spinner until the page loads
                viewModel.progressIndeterminate.value = true
                // The token check runs off the main thread. An empty or expired token starts
                // re-authentication, and the page loads only if it succeeds. A failed
                // re-authentication leaves the spinner showing.
                viewModel.ioScope.launch {
                    when (Token.ensureAuthenticated()) {
                        ValidityState.Empty,
                        ValidityState.Expired
                        -> {
                            MessageQueue.showToastRes(R.string.auth_token_expired_reauth)

                            AuthManager.authenticate(this@BrowserActivity) { success: Boolean ->
                                if (success) {
                                    runOnUiThread { loadUrl(uri.toString(), savedInstanceState) }
                                }
                            }
                        }
                        // the web view is used on the main thread only
                        else -> runOnUiThread { loadUrl(uri.toString(), savedInstanceState) }
                    }
                }
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        uri
                    )
                )
                finish()
            }
        }
    }

    /**
     * The web view history saved here is what loadUrl hands to restoreState when the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<VideoEnabledWebView>(R.id.web_view).saveState(outState)
    }
}
