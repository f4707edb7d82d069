package com.prilavik.one.actions

import android.content.Context
import com.prilavik.one.app.MethodCall
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.network.Result
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Same behaviour as ResumeWithValue: invoking it resumes the continuation with the stored result,
 * which may be null.
 */
class ResumeWithValueCopy(val continuation: CancellableContinuation<Any?>,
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
        // Only an active continuation is resumed, so a second invoke has no effect.
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    /**
     * Operator function, this allows instances of ResumeWithValueCopy class to be called directly as a function
     */
    override operator fun invoke() {
        complete()
    }
}
