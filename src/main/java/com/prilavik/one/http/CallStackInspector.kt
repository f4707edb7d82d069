/*
 * Class name of the stack frame at depth; null when out of range.
 */
package com.prilavik.one.http

object CallStackInspector {
    fun classNameAt(depth: Int): String? {
        return try {
            val frame = Throwable().stackTrace[depth]
            frame.className
        } catch(e: Exception) {
            null
        }
    }
}
