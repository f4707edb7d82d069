/*
 * Runs the block in a child coroutine scope and returns its result.
 */
package com.prilavik.one.actions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal suspend fun <T> withProgress(block: suspend CoroutineScope.() -> T): T {
    return coroutineScope { block() }
}
