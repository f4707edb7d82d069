/*
 * Reads a switch-style text item from JSON (alignment, optional label and value, and an optional
 * select action child) and renders it as a SwitchField.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.SwitchField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

class SelectableTextControl(json: JSONObject, index: Int, parent: BaseComponent<*>?) : BaseComponent<SwitchField>(json, index, parent) {

    // Properties
    val alignment: Alignment
    val label: String?
    val selectAction: FieldComponent<*>?
    val value: String?

    init {
        // A missing "Alignment" reads as 0 before mapping.
        this.alignment = Alignment.fromValue(json.optInt("Alignment"))
        // Absent and JSON-null keys both give null, here and for "Value".
        this.label = if (json.isNull("Label")) null else json.getString("Label")
        val selectActionJson = json.optJSONObject("SelectAction")
        // This is a hard cast with no try around this init, so the factory must return a
        // FieldComponent; anything else throws ClassCastException out of the constructor.
        this.selectAction = selectActionJson?.let { ControlFactory.createChild(it, index, this) as FieldComponent<*>? }
        this.value = if (json.isNull("Value")) null else json.getString("Value")
    }

    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): SwitchField {
        // The view gets the action executor but not the container.
        return SwitchField(context, cloudApplication, this, viewModel, metricsId, actionsContext)
    }

    /**
     * Equal only for the same runtime class and parent state, with matching alignment, label,
     * select action and value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as SelectableTextControl

        if (alignment != other.alignment) return false
        if (label != other.label) return false
        if (selectAction != other.selectAction) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (selectAction?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
