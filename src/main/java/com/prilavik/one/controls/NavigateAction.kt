/*
 * Parses a navigation action with a ClearStack flag and an optional target screen name, and on
 * execute passes itself to the delegate's navigate path. A bad ClearStack value does not abort
 * construction; it is logged and treated as false.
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

class NavigateAction @Throws(JSONException::class) constructor(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : ImageTextField(json, version, parent) {
    /**
     * Both values take part in equals and hashCode along with the inherited fields.
     */
    val isClearStack: Boolean
    val targetScreen: String?

    override suspend fun execute(
        context: Context,
        actionsDelegate: ActionsDelegate,
        viewModel: ViewModel,
        actionQueue: ActionsDelegate.ActionQueue
    ): Boolean {
        return actionsDelegate.executeNavigateAction(context, this, viewModel, actionQueue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as NavigateAction
        if (isClearStack != other.isClearStack) return false
        if (targetScreen != other.targetScreen) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (if (isClearStack) 1 else 0)
        result = 31 * result + (targetScreen?.hashCode() ?: 0)
        return result
    }

    init {
        var clearStack = false
        try {
            // getBoolean accepts a JSON boolean or the strings true and false in any case. A
            // missing key or any other value throws, is logged as a data-contract error, and
            // leaves clearStack false.
            clearStack = json.getBoolean("ClearStack")
        } catch (e: JSONException) {
            val message = "There was an error parsing NavigateAction data. JSON: $json"
            InsightsLogger.logError(
                ErrorType.DATA_CONTRACT,
                e,
                message
            )
            AppLogger.logInfo(message, e)
        }
        isClearStack = clearStack
        // Read after the try block, so a failed ClearStack still lets the target screen be parsed.
        targetScreen =
            if (json.isNull("TargetScreen")) null else json.getString("TargetScreen")
    }
}
