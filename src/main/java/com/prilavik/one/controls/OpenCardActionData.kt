/*
 * Describes an action that opens a card, holding an optional card id and target screen read from
 * JSON. Running it passes the instance to the delegate's executeUploadAction. Its view is a
 * OneControlView built with the action context.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.OneControlView
import org.json.JSONObject

class OpenCardActionData(json: JSONObject, version: Int, parent: BaseComponent<*>?) : ImageTextField(json, version, parent) {
    /**
     * Null when the CardId key is absent or JSON null.
     */
    val cardId: String? = if (json.isNull("CardId")) null else json.getString("CardId")

    val targetScreen = if (json.isNull("TargetScreen")) null else json.getString("TargetScreen")

    override suspend fun execute(
        context: Context,
        delegate: ActionsDelegate,
        viewModel: ViewModel,
        queue: ActionsDelegate.ActionQueue
    ): Boolean {
        // The result is exactly what executeUploadAction returns for this action, view model and
        // queue.
        return delegate.executeUploadAction(context, this, viewModel, queue)
    }

    /**
     * actionsContext is passed by name into OneControlView, which gives the view the executor it
     * receives here.
     */
    override fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): AppFieldLayout<BaseComponent<*>> =  OneControlView(
        context, cloudApplication, this, viewModel, metricsId, actionsContext = actionsContext
    )

}
