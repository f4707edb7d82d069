/*
 * Groups several child actions parsed from the Actions array. Each child is created with this
 * MultiAction as its parent, so children inherit its lock state through isEffectivelyLocked.
 * Executing hands the whole group to the delegate's multi-action path, and enabling or disabling
 * the group pushes the same flag to every child.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * Contains a group of [FieldComponent] actions
 */
class MultiAction @Throws(JSONException::class) constructor(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : ImageTextField(json, version, parent) {
    /**
     * Any JSONException, such as a missing Actions key or a non-object element, is logged to both
     * loggers and leaves the list empty, discarding any children already built. A
     * ClassCastException from a child that is not a FieldComponent is not caught here.
     */
    val actions: List<FieldComponent<*>> = try {
        val jsonActions = json.getJSONArray("Actions")
        List(jsonActions.length()) { index ->
            ControlFactory.createChild(
                jsonActions.getJSONObject(index),
                version,
                this
            ) as FieldComponent<*>
        }.toList()
    } catch (e: JSONException) {
        val message = "There was an error parsing MultiAction data. JSON: $json"
        InsightsLogger.logError(
            ErrorType.DATA_CONTRACT,
            e,
            message
        )
        AppLogger.logInfo(message, e)
        emptyList()
    }

    override suspend fun execute(
        context: Context,
        actionsDelegate: ActionsDelegate,
        viewModel: ViewModel,
        actionQueue: ActionsDelegate.ActionQueue
    ): Boolean {
        return actionsDelegate.executeMultiAction(context, this, viewModel, actionQueue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as MultiAction
        if (actions != other.actions) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + actions.hashCode()
        return result
    }

    /**
     * Shadows the base flag. isEnabled reads only this copy, while setEnabled keeps both copies in
     * step.
     */
    private var enabled = false

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.enabled = enabled
        // Children follow the group, so disabling the group disables each child.
        for (action in actions) {
            action.setEnabled(enabled)
        }
    }

    val isNoActions: Boolean
        get() = actions.isEmpty()
}
