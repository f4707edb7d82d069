/*
 * Declares a view that adds nothing to AppButtonField: every constructor argument is passed
 * through unchanged, and appContainer defaults to null so callers may leave it out.
 */
package com.prilavik.one.views

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.metrics.Metrics

class OneControlView(
    context: Context,
    cloudApplication: CloudApplication,
    oneControl: BaseComponent<*>,
    viewModel: ViewModel?,
    metricsId: Metrics.MetricsId,
    appContainer: AppContainer? = null,
    actionsContext: ActionExecutor
) : AppButtonField(context, cloudApplication, oneControl, viewModel, metricsId, appContainer, actionsContext)
