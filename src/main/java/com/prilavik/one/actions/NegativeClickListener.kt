/*
 * Handles the confirm dialog's cancel button. With no cancelActionName it resumes the suspended
 * confirm call with false at once. Otherwise it stores the typed comment, runs the wrapped action
 * in the dialog's scope, and resumes with false once that action finishes.
 */
package com.prilavik.one.actions

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.ConfirmAction
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

internal class NegativeClickListener(
    /** Property if showing comment or not */
    private val showComment: Boolean,
    /** EditText to use for the comment **/
    private val commentField: Lazy<EditText>,
    /** Suspended continuation */
    private val continuation: CancellableContinuation<Boolean>,
    /** Coroutine scope */
    private val scope: CoroutineScope,
    /** Actions delegate */
    private val actionsDelegate: ActionsDelegate,
    /** The context */
    private val context: Context,
    /** The action */
    private val action: ConfirmAction,
    /** The view model */
    private val viewModel: ViewModel,
    /** The action queue */
    private val actionQueue: ActionsDelegate.ActionQueue
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val cancelAction = action.cancelActionName
        // Null and empty both count as no cancel action.
        if (cancelAction.isNullOrEmpty()) {
            continuation.resume(false)
        } else {
            if (showComment) {
                // The comment is written to the field named by commentText only on this path, not
                // when there is no cancel action.
                val comment = commentField.value.text.toString()
                if (commentField.value.text != null) {
                    viewModel.fillField(action.commentText, comment)
                }
            }
            scope.launch {
                actionsDelegate.executeInvokeAction(context, action.wrap(), viewModel, actionQueue)
                // The result of executeInvokeAction is discarded, so the confirm call yields false
                // on this path.
                continuation.resume(false)
            }
        }
    }
}
