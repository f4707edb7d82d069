/*
 * Describes a button-like field read from JSON: an optional nested image, a text, a preset style,
 * an alignment and an enabled string, all exposed through the FieldComponent getters. createView
 * turns the description into an AppButtonField that receives this component, while execute refuses
 * to run. The protected constructor leaves every property null for subclasses that build without
 * JSON.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.AppButtonField
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

open class ImageTextField : FieldComponent<AppFieldLayout<*>> {
    private val text: String?
    private val image: ImageControl?
    private val enabled: String?
    private val presetStyle: FieldComponent.PresetStyle?
    private val alignment: Alignment?

    protected constructor(parent: BaseComponent<*>?) : super(parent) {
        // All five properties are null here, so every getter returns null for instances built this
        // way.
        text = null
        presetStyle = null
        image = null
        alignment = null
        enabled = null
    }

    constructor(json: JSONObject, version: Int, parent: BaseComponent<*>?) : super(json, version, parent) {
        val imageJson = json.optJSONObject("Image")
        // The image is built only when "Image" holds an object; a missing or non-object value
        // leaves image null.
        image = if (imageJson == null) null else ControlFactory.createFromJson(imageJson, version, this, "Image") as ImageControl?

        text = if (json.isNull("Text")) null else json.getString("Text")
        // optInt yields 0 when the key is missing, so fromValue(0) then decides the style.
        presetStyle = FieldComponent.PresetStyle.fromValue(json.optInt("PresetStyle"))
        // A missing "Alignment" falls back to the value 1 passed to fromValue.
        alignment = Alignment.fromValue(json.optInt("Alignment", 1))
        enabled = if (json.isNull("Enabled")) null else json.getString("Enabled")
    }

    override fun getAlignment() = alignment

    override fun getDataBinding() = image

    /**
     * Returns the string read from "Enabled".
     */
    override fun getLabel() = enabled

    override fun getPresetStyle() = presetStyle

    override fun getTitle() = text

    override fun createView(
            context: Context,
            cloudApplication: CloudApplication,
            viewModel: ViewModel?,
            container: FullScreenWebControl,
            actionsContext: ActionExecutor,
            metricsId: Metrics.MetricsId
    ): AppFieldLayout<*> {
        // The view is handed this component together with the actions context, which it alone
        // receives among the factory arguments here.
        return AppButtonField(context, cloudApplication, this, viewModel, metricsId, container, actionsContext)
    }

    override suspend fun execute(c: Context, r: ActionsDelegate, viewModel: ViewModel, queue: ActionsDelegate.ActionQueue): Boolean {
        // Calling execute on this class always throws, so it must only be used to build views.
        throw UnsupportedOperationException("V4Action classes are not supposed to be executed.")
    }
}
