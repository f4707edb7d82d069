/*
 * Parses a web view component that holds inline HTML and/or a URL plus layout settings, and builds
 * an AppWebViewField that also receives the full-screen container. Parsing is tolerant:
 * HtmlContent and Url are read first, outside the try block, and any JSONException from the later
 * required keys is logged and leaves the remaining fields at their defaults. Equality and hashing
 * cover every field, including the private ones.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.AppWebViewField
import org.json.JSONException
import org.json.JSONObject

/**
 * Class used to represent a component that can display content from both the Internet and
 * provide facilities for loading from HTML
 */
class WebComponent @Throws(JSONException::class) constructor(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : BaseComponent<AppWebViewField>(json, version, parent) {
    val htmlContent: String?
    var height: Int = 0
        private set
    var fullScreen: Boolean = false
        private set
    var proxied: Boolean = false
        private set
    private var baseServer: String? = null
    val url: String?
    private var scale: Double = 0.0
    private var cardPageIndex = 0

    override fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): AppWebViewField {
        return AppWebViewField(context, cloudApplication, this, viewModel, metricsId, container)
    }
    fun hasHtmlContent(): Boolean {
        // Returns false for null and for a zero-length string.
        return htmlContent != null && !htmlContent.isEmpty()
    }

    val isFullScreen: Boolean
        get() = fullScreen

    val isProxied: Boolean
        get() = proxied

    init {
        htmlContent = if (json.isNull("HtmlContent")) null else json.getString("HtmlContent")
        url = if (json.isNull("Url")) null else json.getString("Url")
        // Height is required; if reading it throws, the whole version 4 block is skipped.
        try {
            height = json.getInt("Height")

            // Schema 4 and above adds these keys. IsFullScreen is required, and if it fails, the
            // three keys after it keep their defaults; CardPageIndex and IsProxied are optional
            // and give 0 and false when missing. Example: version 4 with Height 300 and no
            // IsFullScreen gives height 300, fullScreen false, baseServer null, cardPageIndex 0,
            // proxied false and one logged error.
            if (version >= 4) {
                fullScreen = json.getBoolean("IsFullScreen")
                baseServer =
                    if (json.isNull("BaseServer")) null else json.getString("BaseServer")
                cardPageIndex = json.optInt("CardPageIndex")
                proxied = json.optBoolean("IsProxied")
            }
        } catch (e: JSONException) {
            val message = String.format("There was an error parsing Web data. JSON: %s", json)
            InsightsLogger.logError(
                ErrorType.DATA_CONTRACT,
                e,
                message
            )
            AppLogger.logInfo(message, e)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as WebComponent
        if (cardPageIndex != other.cardPageIndex) return false
        if (fullScreen != other.fullScreen) return false
        if (height != other.height) return false
        if (proxied != other.proxied) return false
        if (hasHtmlContent() != other.hasHtmlContent()) return false
        if (java.lang.Double.compare(
                other.scale,
                scale
            ) != 0
        ) return false
        if (baseServer != other.baseServer) return false
        if (htmlContent != other.htmlContent) return false
        if (url != other.url) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (baseServer?.hashCode() ?: 0)
        result = 31 * result + cardPageIndex
        result = 31 * result + height
        result = 31 * result + (htmlContent?.hashCode() ?: 0)
        result = 31 * result + (if (fullScreen) 1 else 0)
        result = 31 * result + (if (proxied) 1 else 0)
        val temp = java.lang.Double.doubleToLongBits(scale)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (if (hasHtmlContent()) 1 else 0)
        return result
    }
}
