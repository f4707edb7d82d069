package com.prilavik.one.media

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.prilavik.one.Device
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// The device's web engine, download service and browser, as far as the media tests need them.

/** Robolectric's web view, with the title of the page the device's web engine loaded into it. */
@Implements(WebView::class)
class ShadowPageWebView : ShadowWebView() {
    var page: String = ""

    /** The URL of [page]. */
    var pageUrl: String? = null

    /** The cookies the engine had for the last URL loaded, when the load began. */
    var cookiesAtLoad: String? = null

    @Implementation
    override fun getTitle(): String? = Regex("<title>(.*?)</title>").find(page)?.groupValues?.get(1)

    @Implementation
    override fun loadUrl(url: String) {
        cookiesAtLoad = CookieManager.getInstance().getCookie(url)
        super.loadUrl(url)
    }

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        cookiesAtLoad = CookieManager.getInstance().getCookie(url)
        super.loadUrl(url, additionalHttpHeaders)
    }
}

/** Opens [url] as the web engine would: with [headers] and the cookies the app set for it. */
private fun open(url: String, headers: Map<String, String>): HttpURLConnection =
    (URL(url).openConnection() as HttpURLConnection).apply {
        headers.forEach { (k, v) -> setRequestProperty(k, v) }
        CookieManager.getInstance().getCookie(url)?.let { setRequestProperty("Cookie", it) }
    }

fun Device.webView(name: String): WebView = view(name) as WebView

/** Loads the last URL that the app or the engine gave the web view [name], and tells its client. */
fun Device.loadPage(name: String): Device = load(webView(name))

private fun Device.load(view: WebView): Device {
    val shadow = Shadow.extract<ShadowPageWebView>(view)
    val url = shadow.lastLoadedUrl
    shadow.page = open(url, shadow.lastAdditionalHttpHeaders ?: emptyMap()).inputStream.bufferedReader().readText()
    shadow.pageUrl = url
    shadow.webViewClient.onPageStarted(view, url, null)
    shadow.webViewClient.onPageCommitVisible(view, url)
    shadow.webViewClient.onPageFinished(view, url)
    return settle()
}

/**
 * Taps the link [target] (its text or its address) of a page shown in a web view; the engine loads
 * the pages that the app gave the web views first. The view's client may take the link; else the
 * engine hands an attachment to the download listener, or loads the page.
 */
fun Device.link(target: String): Device {
    val views = shownViews().filterIsInstance<WebView>()
    views.map { Shadow.extract<ShadowPageWebView>(it) }.forEachIndexed { i, it -> if (it.lastLoadedUrl != null && it.pageUrl != it.lastLoadedUrl) load(views[i]) }
    val (view, href) = views.firstNotNullOfOrNull { v ->
        Regex("<a href=\"([^\"]*)\">(.*?)</a>").findAll(Shadow.extract<ShadowPageWebView>(v).page)
            .firstOrNull { target == it.groupValues[2] || target == it.groupValues[1] }?.let { v to it.groupValues[1] }
    } ?: error("no link '$target' on the pages shown")
    val shadow = Shadow.extract<ShadowPageWebView>(view)
    val request = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(href)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    if (shadow.webViewClient.shouldOverrideUrlLoading(view, request)) return settle()
    val connection = open(href, emptyMap())
    val disposition = connection.getHeaderField("Content-Disposition")
    if (disposition?.startsWith("attachment") == true) {
        // the engine hands on the MIME type without its parameters
        shadow.downloadListener.onDownloadStart(href, "WebView", disposition, connection.contentType.substringBefore(";"), connection.contentLengthLong)
        connection.disconnect()
        return settle()
    }
    connection.disconnect()
    view.loadUrl(href)
    return load(view)
}

/** The download service: gets each download the app asked for, with its headers, into its place, and says so. */
fun Device.completeDownloads(): Device {
    val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
    for (id in 0L..manager.requestCount) {
        val request = shadowOf(manager.getRequest(id) ?: continue)
        if (request.status == DownloadManager.STATUS_SUCCESSFUL) continue
        val bytes = open(request.uri.toString(), request.requestHeaders.associate { it.first to it.second }).inputStream.readBytes()
        File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
        request.totalSize = bytes.size.toLong()
        request.bytesSoFar = bytes.size.toLong()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }
    return settle()
}

/** Installs a web browser, which opens the links the app hands to the system. */
fun Device.installBrowser(): Device = install("browser", IntentFilter(Intent.ACTION_VIEW).apply {
    addCategory(Intent.CATEGORY_BROWSABLE)
    addDataScheme("http")
    addDataScheme("https")
})

/** Installs an app that shows [mimeType] files. */
fun Device.installViewer(mimeType: String): Device =
    install("viewer", IntentFilter(Intent.ACTION_VIEW, mimeType).apply { addDataScheme("content") })
