/*
 * Parses a link field from JSON, holding whether it is proxied and its optional URL, and shows it
 * as an AppLinkField. When run as an action, it hands itself to the ActionsDelegate form-action
 * path and returns that call's result.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.AppLinkField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONException
import org.json.JSONObject

open class LinkControl(json: JSONObject, index: Int, parent: BaseComponent<*>?) : ActionAwareField<AppLinkField>(json, index, parent) {

    // Properties
    var proxied: Boolean = false
        private set
    var url: String? = null
        private set

    init {
        // An index below 4 reads "Proxied", otherwise "IsProxied".
        val proxiedTag = if (index < 4) "Proxied" else "IsProxied"
        try {
            // Read first in the shared try: if this flag is missing or not a boolean, the
            // exception skips the URL too, leaving proxied false and url null.
            this.proxied = json.getBoolean(proxiedTag)
            // An absent or JSON-null "Url" both give null.
            this.url = if (json.isNull("Url")) null else json.getString("Url")
        } catch (e: JSONException) {
            val message = "There was an error parsing LinkAction data. JSON: ${json.toString()}"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, message)
            AppLogger.logInfo(message, e)
        }
    }

    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): AppLinkField {
        return AppLinkField(context, cloudApplication, this, viewModel, metricsId, actionsContext)
    }

    /**
     * Equal only for the same runtime class and equal parent state, with the same proxied flag and
     * URL.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as LinkControl

        if (proxied != other.proxied) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The flag hashes as 1 or 0 in the 31-based chain.
        result = 31 * result + (if (proxied) 1 else 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override suspend fun execute(context: Context, actionsDelegate: ActionsDelegate, viewModel: ViewModel, actionQueue: ActionsDelegate.ActionQueue): Boolean {
        return actionsDelegate.executeFormAction(context, this, viewModel, actionQueue)
    }
}
