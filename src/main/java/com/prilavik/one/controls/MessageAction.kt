/*
 * Parses an action that carries an optional Message string and, when executed, hands itself to the
 * actions delegate. Equality adds the message to the checks of its base class.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import org.json.JSONException
import org.json.JSONObject

/**
 * Contains a representation of a message
 */
class MessageAction @Throws(JSONException::class) constructor(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : ImageTextField(json, version, parent) {
    /**
     * Null when the Message key is missing or JSON null; it takes part in equals and hashCode.
     */
    val message: String?

    override suspend fun execute(
        context: Context,
        actionsDelegate: ActionsDelegate,
        viewModel: ViewModel,
        actionQueue: ActionsDelegate.ActionQueue
    ): Boolean {
        // A message action is run through the delegate's choice-action path.
        return actionsDelegate.executeChoiceAction(context, this, viewModel, actionQueue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // The base comparison runs first, so two actions with the same message still differ if
        // their inherited fields differ.
        if (!super.equals(other)) return false
        other as MessageAction
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    init {
        message = if (json.isNull("Message")) null else json.getString("Message")
    }
}
