/*
 * Routes app log calls by level to the platform log. Any exception's stack trace is printed, and
 * every message except debug is copied into the in-memory collection in LoggerImpl that log export
 * reads. logEvent also reports the error to App Center Crashes before logging it at ERROR level.
 * The static shortcuts let Java callers omit the exception and tag.
 */
package com.prilavik.one.logging

import android.util.Log
import com.microsoft.appcenter.crashes.Crashes
import com.prilavik.one.common.LogWriter

object AppLogger : LogWriter {

    override fun logInfo(message: String?, exception: Exception?, tag: String) {
        log(tag, Log.INFO, message, exception)
    }

    override fun logError(message: String?, exception: Exception?, tag: String) {
    }

    override fun logEvent(
        message: String?,
        exception: Exception?,
        tag: String,
        properties: MutableMap<String, String>?
    ) {
        if (properties != null) {
            // Writes into the caller's own map, so the caller sees the added "message" key
            // afterwards. A null message is stored as an empty string.
            properties["message"] = message ?: ""
            // When no exception is given, a new Exception carrying the message is created so
            // Crashes always receives a throwable.
            Crashes.trackError(exception ?: Exception(message), properties, null)
        } else {
            Crashes.trackError(
                exception ?: Exception(message),
                mapOf("message" to (message ?: "")),
                null
            )
        }

        // Logged at ERROR level after reporting, so the event also reaches the platform log and
        // the export collection.
        log(tag, Log.ERROR, message, exception)
    }

    fun logDebug(message: String?, exception: Exception? = null, tag: String = "PrilavikOneAndroid") {
        log(tag, Log.DEBUG, message, exception)
    }

    override fun logWarning(message: String?, exception: Exception?, tag: String) {
        log(tag, Log.WARN, message, exception)
    }

    private fun log(tag: String, level: Int, message: String?, exception: Exception?) {
        // Null, empty or whitespace-only messages are replaced, so every log line and collected
        // entry has text. For example, "  " is logged as "No log message.".
        val msg = if (message.isNullOrBlank()) {
            "No log message."
        } else {
            message
        }

        // Any level other than these four writes nothing to the platform log but still reaches the
        // collector below.
        when (level) {
            Log.ERROR -> {
                AndroidLog.logError(tag, msg, exception)
            }
            Log.WARN -> {
                AndroidLog.logWarning(tag, msg, exception)
            }
            Log.INFO -> {
                AndroidLog.logInfo(tag, msg, exception)
            }
            Log.DEBUG -> {
                Log.d(tag, msg)
            }
        }

        exception?.printStackTrace()

        // Debug messages stay out of the collection, so exported logs hold only info, warning and
        // error lines. An exception's message is added as its own entry right after the main one.
        if (level != Log.DEBUG) {
            LoggerImpl.LogCollector.append(level, msg)
            exception?.message?.let {
                LoggerImpl.LogCollector.append(level, "Exception message was: $it")
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun info(message: String?, exception: Exception? = null) = logInfo(message, exception)

    @JvmStatic
    @JvmOverloads
    fun error(message: String?, exception: Exception? = null) = logEvent(message, exception)

    @JvmStatic
    @JvmOverloads
    fun warn(message: String?, exception: Exception? = null) = logWarning(message, exception)

    @JvmStatic
    fun debugWithException(message: String?, exception: Exception?) =
        logError(message, exception)
}
