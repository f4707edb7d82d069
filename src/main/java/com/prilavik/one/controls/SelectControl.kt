/*
 * Reads a data-source select control from JSON: alignment, display and selected members, label,
 * watermark and an optional child select action. Two of these are read from keys chosen by the
 * index. A PickerField is then built from the control. Equality and hashing add most of these
 * fields to the base class's checks.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.PickerField
import org.json.JSONObject

/**
 * Represents a Select datafield control, which renders as a `PickerField` in the mobile app.
 */
class SelectControl: DataSourceField<PickerField> {

    /**
     * Taken from the integer Alignment value; optInt yields 0 when the key is absent or not a
     * number.
     */
    val alignment: Alignment
    val displayMember: String?
    val label: String?
    val selectAction: FieldComponent<*>?
    val selectedMember: String?
    val watermarkText: String?

    constructor(json: JSONObject, index: Int, parent: BaseComponent<*>?) : super(json, index, parent) {

        // fromValue is given 0 whenever Alignment is missing.
        this.alignment = BaseComponent.Alignment.fromValue(json.optInt("Alignment"))
        this.displayMember = if (json.isNull("DisplayMember")) null else json.getString("DisplayMember")
        this.label = if (json.isNull("Label")) null else json.getString("Label")
        // An index below 4 reads "SelectActionField", otherwise "SelectAction"; a missing or
        // non-object value gives a null selectAction.
        val getAction = json.optJSONObject(if (index < 4) "SelectActionField" else "SelectAction")
        // The child is created with this control as its parent.
        this.selectAction = if (getAction != null) ControlFactory.createChild(getAction, index, this) as FieldComponent<*>? else null

        // An index below 4 reads "SelectedMember", otherwise "SelectedItem"; for example, index 5
        // reads "SelectedItem".
        val getSelected = if (index < 4) "SelectedMember" else "SelectedItem"
        this.selectedMember = if (json.isNull(getSelected)) null else json.getString(getSelected)
        this.watermarkText = if (json.isNull("WatermarkText")) null else json.getString("WatermarkText")
    }

    /**
     * PickerField takes the control before cloudApplication, unlike the other views here.
     */
    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): PickerField =
        PickerField(context, this, cloudApplication, viewModel, metricsId, actionsContext)

    /**
     * The base fields must match first, and then the listed select fields are compared.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        val that = other as SelectControl

        return (this.alignment == that.alignment
                && this.displayMember == that.displayMember
                && this.label == that.label
                && this.selectAction == that.selectAction
                && this.selectedMember == that.selectedMember)
    }

    /**
     * Mixes in the same fields that equals compares, with null counted as 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + (displayMember?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (selectAction?.hashCode() ?: 0)
        result = 31 * result + (selectedMember?.hashCode() ?: 0)
        return result
    }
}
