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

internal class PositiveClickListener(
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
    /**
     * Dialog clicks arrive on the main thread. The action runs in the confirm scope, so cancelling
     * that scope cancels it too.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The comment is stored before the action runs, so the invoked action can read it.
        if (showComment) {
            val comment = commentField.value.text.toString()
            if (commentField.value.text != null) {
                viewModel.fillField(action.commentText, comment)
            }
        }
        //If the continuation is no longer active the confirm coroutine was canceled,
        //so nothing is executed
        scope.launch {
            if (continuation.isActive) {
                val result = actionsDelegate.executeInvokeAction(context, action, viewModel, actionQueue)
                // The confirm call returns whatever the invoked action reported.
                continuation.resume(result)
            }
        }
    }
}
