/*
 * Parses a section's text and child controls from JSON, then builds a SectionField view that also
 * receives the container and the action executor. Children come from the "Children" array, or from
 * "Top" when that fails, and each one is built by ControlFactory with this section as its parent.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.SectionField
import org.json.JSONException
import org.json.JSONObject

open class SectionControl(
        json: JSONObject,
        version: Int,
        parent: BaseComponent<*>?
) : BaseComponent<SectionField>(json, version, parent) {

    val text: String? = if (json.isNull("Text")) null else json.getString("Text")

    /**
     * Null only when neither array can be read; otherwise the list may be empty.
     */
    val children: List<BaseComponent<*>>?

    init {
        // Any JSONException while reading Children, including an element that is not an object,
        // discards the partial list and retries with Top.
        children = try {
            // mapNotNull drops entries for which ControlFactory returns null, e.g. three objects
            // with one rejected yield two children.
            val children = json.getJSONArray("Children")
            (0 until children.length()).mapNotNull { ControlFactory.createChild(children.getJSONObject(it), version, this) }
        } catch (ignored: JSONException) {
            try {
                val children = json.getJSONArray("Top")
                (0 until children.length()).mapNotNull { ControlFactory.createChild(children.getJSONObject(it), version, this) }
            } catch (e: JSONException) {
                // Logged as a data contract error, and the section then has no children.
                val logMessage = "There was an error parsing Section data. JSON: %s".format(json.toString())
                InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, logMessage)
                AppLogger.logInfo(logMessage, e)
                null
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        if (!super.equals(other)) return false

        other as SectionControl

        // List equality compares the children in order, using each child's own equals.
        if (children != other.children) return false
        return text == other.text
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun createView(
            context: Context,
            cloudApplication: CloudApplication,
            viewModel: ViewModel?,
            container: FullScreenWebControl,
            actionsContext: ActionExecutor,
            metricsId: MetricsId,
    ): SectionField {
        return SectionField(
                context, cloudApplication, this, viewModel, metricsId, container, actionsContext
        )
    }
}
