/*
 * Defines an action control whose setup is parsed by its parent class; executing it hands this
 * control to the delegate's open action and returns that call's result.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import org.json.JSONObject

class ActionControl(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : ImageTextField(json, version, parent) {
    override suspend fun execute(
        context: Context,
        actionsDelegate: ActionsDelegate,
        viewModel: ViewModel,
        actionQueue: ActionsDelegate.ActionQueue
    ): Boolean {
        return actionsDelegate.executeOpenAction(context, this, viewModel, actionQueue)
    }
}
