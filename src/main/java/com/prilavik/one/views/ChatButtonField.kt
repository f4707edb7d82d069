/*
 * A chat button field that defers to AppButtonField while chat is enabled, and otherwise shows a
 * fixed not-enabled label at non-full width.
 */
package com.prilavik.one.views

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R

class ChatButtonField(context: Context, cloudApplication: CloudApplication, oneControl: BaseComponent<*>, viewModel: ViewModel?, metricsId: Metrics.MetricsId, appContainer: AppContainer? = null, actionsContext: ActionExecutor) :
    AppButtonField(context, cloudApplication, oneControl, viewModel, metricsId, appContainer, actionsContext) {
    /**
     * A null chat-enabled value counts as disabled, since only true passes.
     */
    override fun getButtonText(): String? =
        if (AppState.getChatEnabled().value == true) {
            super.getButtonText()
        } else {
            context.getString(R.string.button_chat_not_enabled)
        }

    /**
     * When chat is disabled this returns false, whatever the base setting.
     */
    override fun isFullWidth(): Boolean {
        return if (AppState.getChatEnabled().value == true) {
            super.isFullWidth()
        } else {
            false
        }
    }

}
