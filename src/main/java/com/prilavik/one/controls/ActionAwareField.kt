/*
 * Describes a field whose display properties come from a nested action component built from the
 * same JSON. The constructor reads a legacy label only for versions below 4, then asks
 * ControlFactory for a "V4Action" built from that object. The alignment, binding, label, preset
 * style and title getters forward to that action, with fallbacks when it is absent. Equality and
 * hashing cover the legacy label and the action on top of the base state.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import com.prilavik.one.common.Logger
import com.prilavik.one.views.AppFieldLayout
import org.json.JSONObject

abstract class ActionAwareField<T : AppFieldLayout<*>>(json: JSONObject, version: Int, parent: BaseComponent<*>?) : FieldComponent<T>(json, version, parent) {
    private var labelValue: String? = null
    private var action: FieldComponent<*>? = null

    init {
        if (version < 4) {
            // Versions 4 and up leave labelValue null, so label2 is null for them.
            labelValue = if (json.isNull("Label")) null else json.getString("Label")
        }
        try {
            // If the created object is not a FieldComponent, the cast throws, the error is logged
            // and action stays null, so the getters below fall back.
            action = ControlFactory.createOfType(json, version, "V4Action") as FieldComponent<*>?
        } catch (e: ClassCastException) {
            AppLogger.logInfo("" + javaClass.name + " needs to be compatible to Actions in V4 and up. JSON: " + json.toString(), e)
        }
    }

    /**
     * Exposes the legacy label; getLabel below does not use it.
     */
    val label2: String?
        get() = labelValue

    // Display properties are taken from the nested V4Action, if any.
    override fun getAlignment() = action?.getAlignment() ?: BaseComponent.Alignment.Center

    override fun getDataBinding(): ImageControl? = action?.getDataBinding()

    override fun getLabel(): String? = action?.getLabel()

    override fun getPresetStyle(): FieldComponent.PresetStyle? = action?.getPresetStyle()

    /**
     * The title is never null: an absent action yields an empty string.
     */
    override fun getTitle(): String = action?.getTitle() ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        // The cast is unchecked only because of the generic parameter; the javaClass check above
        // has already matched the runtime classes.
        @Suppress("UNCHECKED_CAST")
        val base = other as ActionAwareField<T>
        if (labelValue != base.labelValue) return false
        return if (action != base.action) false else true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (labelValue?.hashCode() ?: 0)
        return result
    }
}
