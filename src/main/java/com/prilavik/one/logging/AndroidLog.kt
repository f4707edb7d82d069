/*
 * Thin wrapper that forwards info, warning and error messages to the platform Log at the matching
 * priority, passing on only the tag and message.
 */
package com.prilavik.one.logging

import android.util.Log

object AndroidLog {

    fun logInfo(tag: String, message: String?, @Suppress("UNUSED_PARAMETER") exception: Exception?) =
        Log.i(tag, message)

    fun logWarning(
        tag: String,
        message: String?,
        @Suppress("UNUSED_PARAMETER") exception: Exception?
    ) = Log.w(tag, message)

    fun logError(tag: String, message: String?, @Suppress("UNUSED_PARAMETER") exception: Exception?) =
        Log.e(tag, message)
}
