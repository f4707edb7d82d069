package com.prilavik.one.actions

import android.content.Context
import com.prilavik.one.app.MethodCall
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.network.Result
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * Posts the method call in a coroutine and resumes the continuation with its result
 */
class LaunchSaveAction internal constructor(val continuation: CancellableContinuation<Any?>,
                                            val actionsDelegate: ActionsDelegate,
                                            val context: Context,
                                            val methodCall: MethodCall,
                                            val viewModel: ViewModel,
                                            result: Result<*>?)
    : () -> Unit {

    /**
     * This builds and launches a coroutine based task for processing a MethodCall object
     */
    private fun launchTask() {
        // A new global coroutine in background
        GlobalScope.launch {
            // isActive is false once the continuation is cancelled or already resumed, so no
            // message is posted in that case.
            if (continuation.isActive) {
                // Whatever postAppMessage returns, including null, becomes the value the suspended
                // caller receives.
                val result = actionsDelegate.postAppMessage(context, methodCall, viewModel)
                continuation.resume(result)
            }
        }
    }

    /**
     * Returns at once; the result reaches the caller later through the continuation.
     */
    override fun invoke() {
        launchTask()
    }
}
