/*
 * Reads a progress bar's label position, current and maximum progress, label text and a required
 * color object from JSON, and builds a ProgressBarField that reads them from this control.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.ProgressBarField
import org.json.JSONObject

/**
 * Represents a progress control, which renders as a `ProgressBarField`
 * in the application.
 */
internal class ProgressControl: BaseComponent<ProgressBarField> {

    /**
     * Assigned only in the constructor, from the integer LabelPosition.
     */
    var labelPosition: LabelPosition
        private set
    val currentProgress: String?
    val maxProgress: String?
    val label: String?
    val progressColor: JSONObject

    constructor(json: JSONObject, index: Int, parent: BaseComponent<*>?) : super(json, index, parent) {

        // optInt returns 0 when LabelPosition is absent or not a number, so fromIndex(0) is used
        // in that case.
        this.labelPosition = LabelPosition.fromIndex(json.optInt("LabelPosition"))
        // Progress values are kept as strings exactly as given in the JSON, or null when absent or
        // JSON null.
        this.currentProgress = if (json.isNull("CurrentProgress")) null else json.getString("CurrentProgress")
        this.maxProgress = if (json.isNull("MaxProgress")) null else json.getString("MaxProgress")
        this.label = if (json.isNull("Label")) null else json.getString("Label")
        // getJSONObject throws when ProgressColor is missing or is not an object, so the control
        // then cannot be built.
        this.progressColor = json.getJSONObject("ProgressColor")
    }

    /**
     * The container and actions context are not passed to the view.
     */
    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): ProgressBarField = ProgressBarField(context, cloudApplication, this, viewModel, metricsId)
}
