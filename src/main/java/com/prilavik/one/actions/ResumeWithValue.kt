package com.prilavik.one.actions

import android.content.Context
import com.prilavik.one.app.MethodCall
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.network.Result
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callable that resumes the continuation with the result given at construction, which may be null.
 */
class ResumeWithValue(val continuation: CancellableContinuation<Any?>,
                      val actionsDelegate: ActionsDelegate,
                      val context: Context,
                      val methodCall: MethodCall,
                      val viewModel: ViewModel,
                      private val result: Result<*>?)
    : () -> Unit {

    /**
     * This will resume the coroutine
     */
    private fun complete() {
        // Skipping inactive continuations keeps repeated calls or a cancelled caller from being
        // resumed again.
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    /**
     * Operator function, this allows instances of ResumeWithValue class to be called directly as a function
     */
    override operator fun invoke() {
        complete()
    }
}
