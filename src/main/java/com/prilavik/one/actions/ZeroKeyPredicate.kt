/*
 * Matches pairs whose Int key is 0, such as 0 to "a".
 */
package com.prilavik.one.actions

internal object ZeroKeyPredicate : (Pair<Int, Any?>) -> Boolean {
    override fun invoke(pair: Pair<Int, Any?>): Boolean {
        return (pair.first as Number).toInt() == 0
    }
}
