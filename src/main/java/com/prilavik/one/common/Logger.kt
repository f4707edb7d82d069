package com.prilavik.one.common

/**
 * Common interface to separate the logging from the actual log handling
 */
interface Logger : LogSource {

    /**
     * Log [message] at warning level.
     *
     * @param message the message to log.
     * @param e an exception to log. May be null.
     * @param tag the tag to filter the logging.
     */
    fun logWarning(message: String, e: Exception? = null, tag: String = "PrilavikOneAndroid")

    /**
     * Log [message] at info level.
     *
     * @param message the message to log.
     * @param e an exception to log. May be null.
     * @param tag the tag to filter the logging.
     */
    fun logInfo(message: String, e: Exception? = null, tag: String = "PrilavikOneAndroid")

    /**
     * Log [message] at debug level.
     *
     * @param message the message to log.
     * @param e an exception to log. May be null.
     * @param tag the tag to filter the logging.
     */
    fun logDebug(message: String, e: Exception? = null, tag: String = "PrilavikOneAndroid")

    /**
     * Log [message] at error level.
     *
     * @param message the message to log.
     * @param e an exception to log. May be null.
     * @param tag the tag to filter the logging.
     * @param properties a map of key/value pairs of properties to send along with the log.
     */
    fun logError(
        message: String, e: Exception? = null,
        tag: String = "PrilavikOneAndroid",
        properties: Map<String, String>? = null
    )
}
