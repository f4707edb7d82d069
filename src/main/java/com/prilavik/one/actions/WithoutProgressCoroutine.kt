/*
 * Same as withProgress: runs the block in a child coroutine scope and returns its result.
 */
package com.prilavik.one.actions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal suspend fun <T> withoutProgress(block: suspend CoroutineScope.() -> T): T {
    var result = coroutineScope { block() }
    return result
}
