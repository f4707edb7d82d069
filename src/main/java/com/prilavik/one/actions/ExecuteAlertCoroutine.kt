/*
 * Shows a one-button alert for a MessageAction and suspends until the user acknowledges it, then
 * returns true.
 */
package com.prilavik.one.actions

import android.content.Context
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.controls.MessageAction
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun executeAlertAction(
    viewModel: ViewModel,
    action: MessageAction,
    context: Context
): Boolean = coroutineScope {
    // Bindings are resolved before switching to Main, so only showing the alert runs on the main
    // thread.
    val message = viewModel.resolveBindings(action.message)
    val title = viewModel.resolveBindings(action.getTitle())
    withContext(Dispatchers.Main) {
        // ResumeWithTrue resumes only while the continuation is still active, so a tap after
        // cancellation is ignored.
        suspendCancellableCoroutine<Boolean> { continuation ->
            MessageQueue.showAlert(
                title, message,
                context.getString(R.string.ok_text),
                ResumeWithTrue(continuation)
            )
        }
    }
}
