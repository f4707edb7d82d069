/*
 * Defines the card-title control, a component whose view is a LabelField built from the control
 * itself. It also keeps a ready-made sample instance in its companion object.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.LabelField
import org.json.JSONObject
import java.util.Random

class CardTitleControl(json: JSONObject, i: Int, c: BaseComponent<*>?) : BaseComponent<LabelField>(json, i, c) {

    /**
     * The backslash escapes the dollar sign, so this holds the literal text {$meta.title} and is
     * not a Kotlin string template.
     */
    val titleTemplate = "{\$meta.title}"

    override fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): LabelField {
        return LabelField(context, cloudApplication, this, viewModel, metricsId)
    }

    companion object {
        /**
         * The sample is built once with version 7, no parent and a random Id, so the Id differs on
         * each run.
         */
        val sample = CardTitleControl(
            JSONObject(
                mapOf(
                    "Type" to "CardTitle",
                    "Visible" to null,
                    "Id" to Random().nextInt().toString()
                )
            ), 7, null)
    }
}
