package com.prilavik.one.common

import android.content.Context

interface LogSource {
    /**
     * A detailed title of the log source.
     */
    fun getLogTitle(context: Context, currentUserId: String = ""): String

    /**
     * Upload the logs.
     */
    suspend fun uploadLogs(context: Context): UploadResult

    /**
     * Clear the log of old messages.
     */
    fun clear()

    /**
     * Return the path of the log.
     */
    fun getLogPath(context: Context): String

    /**
     * The outcome of uploadLogs, returned as a value.
     */
    enum class UploadResult {
        SUCCESS,
        IO_ERROR,
        NO_APP_INSTALLED_ERROR
    }

    /**
     * A title and subtitle pair used to label an entry.
     */
    interface Labeled {
        val title: String
        val subtitle: String
    }
}
