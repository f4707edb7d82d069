package com.prilavik.one.common

/**
 * Writes log messages at their levels; [logEvent] also reports the message as an error event.
 */
interface LogWriter {
    fun logInfo(message: String?, exception: Exception? = null, tag: String = "PrilavikOneAndroid")
    fun logError(message: String?, exception: Exception? = null, tag: String = "PrilavikOneAndroid")
    fun logWarning(message: String?, exception: Exception? = null, tag: String = "PrilavikOneAndroid")
    fun logEvent(
        message: String?,
        exception: Exception? = null,
        tag: String = "PrilavikOneAndroid",
        properties: MutableMap<String, String>? = null
    )
}
