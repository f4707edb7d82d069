/*
 * Describes a button-style control whose title comes from "Text" and whose label comes from
 * "Enabled", while the remaining FieldComponent hooks return null. Executing it hands off to the
 * delegate's scan action, and createView builds a ButtonField wired to the action executor.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.ButtonField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

class TextControl(
        json: JSONObject,
        version: Int,
        parent: BaseComponent<*>?
) : FieldComponent<ButtonField>(json, version, parent) {
    private val text: String? = if (json.isNull("Text")) null else json.getString("Text")
    private val enabledText: String? = if (json.isNull("Enabled")) null else json.getString("Enabled")

    /**
     * The "Enabled" key supplies the label text here, not an on/off flag.
     */
    override fun getLabel() = enabledText
    override fun getDataBinding(): ImageControl? = null
    override fun getAlignment(): Alignment? = null
    override fun getTitle() = text
    override fun getPresetStyle(): PresetStyle? = null

    /**
     * Returns whatever the delegate's scan action returns.
     */
    override suspend fun execute(
            context: Context,
            actionsDelegate: ActionsDelegate,
            viewModel: ViewModel,
            actionQueue: ActionsDelegate.ActionQueue
    ) = actionsDelegate.executeScanAction(context, this, viewModel, actionQueue)

    override fun createView(
            context: Context,
            cloudApplication: CloudApplication,
            viewModel: ViewModel?,
            container: FullScreenWebControl,
            actionsContext: ActionExecutor,
            metricsId: MetricsId,
    ): ButtonField {
        return ButtonField(context, cloudApplication, this, viewModel, metricsId, actionsContext)
    }
}
