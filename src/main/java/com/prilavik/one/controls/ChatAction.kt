/*
 * Models a chat control read from JSON: it keeps an optional chat id, builds a ChatButtonField for
 * display, and on execution hands itself to the actions delegate's submit path. The view and the
 * delegate receive the whole component, so they read chatId and the inherited ImageTextField state
 * from it.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.ChatButtonField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

class ChatAction(json: JSONObject, index: Int, parent: BaseComponent<*>?) :
    ImageTextField(json, index, parent) {

  override suspend fun execute(
      context: Context,
      actionsDelegate: ActionsDelegate,
      viewModel: ViewModel,
      actionQueue: ActionsDelegate.ActionQueue
  ): Boolean {
    // Returns whatever the delegate's submit path reports; this component adds no logic of its
    // own.
    return actionsDelegate.executeSubmitAction(context, this@ChatAction, viewModel, actionQueue)
  }

  val chatId = if (json.isNull("ChatId")) null else json.getString("ChatId")

  override fun createView(
      context: Context,
      cloudApplication: CloudApplication,
      viewModel: ViewModel?,
      container: FullScreenWebControl,
      actionsContext: ActionExecutor,
      metricsId: MetricsId
  ): AppFieldLayout<BaseComponent<*>> {
    return ChatButtonField(
        context,
        cloudApplication,
        this,
        viewModel,
        metricsId = metricsId,
        actionsContext = actionsContext)
  }
}
