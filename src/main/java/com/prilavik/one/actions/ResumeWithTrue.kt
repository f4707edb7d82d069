/*
 * Callback that resumes a suspended Boolean continuation with true and does nothing once the
 * continuation is no longer active.
 */
package com.prilavik.one.actions

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ResumeWithTrue(
    private val continuation: CancellableContinuation<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (continuation.isActive) {
            continuation.resume(true)
        }
    }
}
