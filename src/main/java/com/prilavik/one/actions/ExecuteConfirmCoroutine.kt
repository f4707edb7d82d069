/*
 * Shows a confirm dialog for a ConfirmAction and suspends until the user answers. Title and
 * message are resolved through the view model, and an optional comment EditText is added. Each
 * button gets a listener that holds the continuation and this scope; the listener stores the
 * comment, runs any follow-up action and then resumes. Cancelling the dialog resumes with false.
 */
package com.prilavik.one.actions

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ConfirmAction
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun executeConfirmInvokeAction(
    actionsDelegate: ActionsDelegate,
    context: Context,
    action: ConfirmAction,
    viewModel: ViewModel,
    actionQueue: ActionsDelegate.ActionQueue
): Boolean = coroutineScope {
    suspendCancellableCoroutine<Boolean> { continuation ->
        val alertBuilder = AlertDialog.Builder(context).apply {
            setTitle(action.confirmTitle?.let {
                viewModel.resolveBindings(it)
            } ?: "")
            setMessage(action.confirmMessage?.let {
                viewModel.resolveBindings(it)
            } ?: "")
        }
        // Lazy, so the EditText is built only when first read. Both listeners share this instance,
        // so the text they read is what the user typed into the shown field.
        val commentField = lazy { CreateEditTextLambda(context)() }
        // A null or blank commentText means no comment field; for example, "  " gives false.
        val showComment = action.commentText?.isNotBlank() ?: false
        if (showComment) {
            alertBuilder.setView(commentField.value)
        }
        alertBuilder.setPositiveButton(
            viewModel.resolveBindings(action.alertContinueTitle),
            PositiveClickListener(
                showComment = showComment,
                commentField = commentField,
                continuation = continuation,
                scope = this,
                actionsDelegate = actionsDelegate,
                context = context,
                action = action,
                viewModel = viewModel,
                actionQueue = actionQueue
            )
        )
        alertBuilder.setNegativeButton(
            viewModel.resolveBindings(action.alertCancelTitle),
            NegativeClickListener(
                showComment = showComment,
                commentField = commentField,
                continuation = continuation,
                scope = this,
                actionsDelegate = actionsDelegate,
                context = context,
                action = action,
                viewModel = viewModel,
                actionQueue = actionQueue
            )
        )
        val dialog = alertBuilder.create()
        // Guarded by isActive because the continuation may already have been resumed or cancelled.
        dialog.setOnCancelListener {
            if (continuation.isActive) continuation.resume(false)
        }
        dialog.show()
    }
}
