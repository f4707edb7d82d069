/*
 * Fetches the app/startup payload and, on a JSON result, loads it into AppState, UserData and the
 * notification center, returning true. When alerts are suppressed and the request yields a
 * VoidResult, the function instead suspends on an alert that lets the user retry (a recursive
 * call) or give up (false). Any other outcome returns false.
 */
package com.prilavik.one.auth.token

import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.mytemobile.R
import com.prilavik.one.notificationcenter.NotificationCenterService
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

    suspend fun refreshStartupData(doShowAlerts: Boolean = true) : Boolean {
        // The language tag goes into the query string, and quietly is the inverse of doShowAlerts.
        val result = HttpHelper.get("app/startup/?deviceType=1&language=${AppUtils.getLanguageTag()}", quietly = !doShowAlerts)

        // The retry prompt appears only in quiet mode; with alerts on, a VoidResult falls through
        // to the final return false.
        if (!doShowAlerts && result is VoidResult) {
            // Suspends until one of the three alert handlers resumes it. Each isActive check keeps
            // a cancelled or already resumed continuation from being resumed a second time.
            return suspendCancellableCoroutine { continuation ->
                    MessageQueue.showAlertRes(R.string.error_startup_timeout, R.string.error_startup_timeout_message, R.string.yes_text, {
                    // If retrying, run the call again
                    GlobalScope.launch {
                        if (continuation.isActive) {
                            // The retry passes the same flag, so a repeated failure shows the
                            // prompt again, and each retry nests another call.
                            continuation.resume(refreshStartupData(doShowAlerts))
                        }
                    }
                }, R.string.no_text, {
                    // If not retrying, return false
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                }, dismiss = { if (continuation.isActive) {continuation.resume(false)} })
            }
        }

        if (result is JsonResult) {
            AppState.load(result.data)

            // Only the UserData load runs on the main dispatcher. withContext then returns to the
            // caller's dispatcher for the notification refresh.
            withContext(Dispatchers.Main) {
                UserData.loadFromJson(result.data.getJSONObject("UserInfo"))
            }

            // Load the notification center
            NotificationCenterService.refresh()

            return true
        }

        // Reached for any result that is not JsonResult, including a VoidResult when alerts are
        // shown.
        return false
    }
