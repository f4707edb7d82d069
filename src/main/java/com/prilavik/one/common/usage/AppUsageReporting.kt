/*
 * Times how long activities outside the excluded list stay in the foreground and sends the total
 * to the server. onActivityStarted stamps a start time, and onActivityStopped adds the elapsed
 * span to a running total kept in SecurePreferences. reportActivityToServer reads that total in a
 * coroutine, rounds it up to seconds and clears it only after a 2xx reply, so a failed send
 * carries the time forward to the next attempt.
 */
package com.prilavik.one.common.usage

import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.StringUtils
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

object AppUsageReporting {
    private val excludedActivities = listOf("AuthenticateActivity", "LoginActivity")
    /**
     * Zero means no session is being timed, and saveElapsedTime then adds nothing.
     */
    private var foregroundStartTime: Long = 0

    private fun saveElapsedTime() {
        if (foregroundStartTime > 0) {
            val elapsedTime = System.currentTimeMillis() - foregroundStartTime

            // ignore any sessions shorter than 0.5 second
            if (elapsedTime > 500) {
                val totalElapsedTime =  SecurePreferences.getLong(TOTAL_ELAPSED_TIME_KEY, 0L) + elapsedTime
                SecurePreferences.edit().putLong(TOTAL_ELAPSED_TIME_KEY, totalElapsedTime).apply()
            }
        }
        // Cleared even when the span was too short to save, so a repeated stop adds nothing.
        foregroundStartTime = 0
    }

    fun onActivityStarted(activityName: String) {
        if (activityName !in excludedActivities) {
            foregroundStartTime = System.currentTimeMillis()
        }
    }

    fun onActivityStopped(activityName: String) {
        if (activityName !in excludedActivities) {
            saveElapsedTime()
        }
    }

    fun reportActivityToServer(): Job {
        return GlobalScope.launch {
            val totalElapsedTime =  SecurePreferences.getLong(TOTAL_ELAPSED_TIME_KEY, 0L) // in ms
            // Rounded up, so 1200 ms becomes 2 seconds and any positive total reports at least 1.
            val elapsedSeconds =  Math.ceil(totalElapsedTime / 1000.0).toInt() // in seconds
            if (elapsedSeconds > 0) {
                val jsonBody = JSONObject()
                val dateNow = Calendar.getInstance()
                jsonBody.put("TimeStamp", StringUtils.formatDate(dateNow.time, "i"))
                jsonBody.put("EllapsedSeconds", elapsedSeconds)
                val error = HttpHelper.put("app/logsession ", jsonBody, quietly = true)
                val code = error.response?.code
                if (code != null && code in (200..299)) {
                    SecurePreferences.edit().putLong(TOTAL_ELAPSED_TIME_KEY, 0L).apply()
                } else {
                    AppLogger.logWarning(
                        "Error sending Time in App - Result: $error",
                        tag = "AppUsageReporting"
                    )
                }
            }
        }
    }

    fun stopAllTimersAndReport(): Job {
        return GlobalScope.launch {
            saveElapsedTime()
            // The save finishes before the report starts, so the session that just ended is part
            // of the total sent.
            reportActivityToServer().join()
        }
    }

    private const val TOTAL_ELAPSED_TIME_KEY = "AppUsageReporting_Total"
}
