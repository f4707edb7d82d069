/*
 * Holds the remove and select action components of a list, each built by ControlFactory as a child
 * of this control from a nested JSON object. The JSON key for the select action depends on the
 * format version. Equality and hashing include both actions.
 */
package com.prilavik.one.controls

import org.json.JSONObject

class ListItemActions : ListControl {
    val removeAction: FieldComponent<*>?
    val selectAction: FieldComponent<*>?

    constructor(json: JSONObject, version: Int, parent: BaseComponent<*>?) : super(json, version, parent) {
        val actionJson = json.optJSONObject("RemoveAction")
        // Null when "RemoveAction" is missing or not an object; otherwise the created child is
        // cast to FieldComponent.
        removeAction = if (actionJson == null) null else ControlFactory.createChild(actionJson, version, this) as FieldComponent<*>?
        val actionString = if (version < 4) "SelectActionField" else "SelectAction"
        val selectActionJson = json.optJSONObject(actionString)
        selectAction = if (selectActionJson == null) null else ControlFactory.createChild(selectActionJson, version, this) as FieldComponent<*>?
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        val listItemActions = other as ListItemActions
        // Two null actions count as equal, while a null and a non-null action do not.
        if (if (removeAction != null) removeAction != listItemActions.removeAction else listItemActions.removeAction != null) return false
        return if (selectAction != null) selectAction == listItemActions.selectAction else listItemActions.selectAction == null
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (removeAction?.hashCode() ?: 0)
        result = 31 * result + (selectAction?.hashCode() ?: 0)
        return result
    }
}
