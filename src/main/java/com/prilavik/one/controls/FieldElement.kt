/*
 * Turns a JSON-described image-text element into a share action: execute passes the element itself
 * to the action delegate's share routine, and createView builds an AppShareField for it. All JSON
 * parsing is left to the ImageTextField constructor, because this class adds no fields of its own.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.AppShareField
import org.json.JSONObject

class FieldElement(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : ImageTextField(json, apiVersion, control) {

  /**
   * Suspends until the delegate's share routine finishes, and returns that routine's Boolean
   * unchanged.
   */
  override suspend fun execute(context: Context, actionsContext: ActionsDelegate, appContext: ViewModel, actionQueue: ActionsDelegate.ActionQueue): Boolean {
    return actionsContext.executeShareAction(context, this, appContext, actionQueue)
  }

  override fun createView(
    context: Context,
    cloudApplication: CloudApplication,
    appContext: ViewModel?,
    container: FullScreenWebControl,
    actionsContext: ActionExecutor,
    metricsId: MetricsId
  ): AppFieldLayout<*> {
    // The container argument is not passed on to AppShareField.
    return AppShareField(context, cloudApplication, this, appContext, metricsId, actionsContext)
  }}
