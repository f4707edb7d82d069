/*
 * Parses one page of notification results, keeping every list entry that builds and defaulting the
 * paging fields.
 */
package com.prilavik.one.notificationcenter.model

import com.prilavik.one.logging.AppLogger
import org.json.JSONObject

data class NotificationCenterResponse(
    val elapsedMilliseconds: Int,
    val syncToken: Long,
    val startIndex: Int,
    val count: Int,
    val notificationCenterMessages: List<NotificationCenterMessage>
) {

    companion object {

        fun parse(jsonObject: JSONObject): NotificationCenterResponse {
            val messages = mutableListOf<NotificationCenterMessage>()
            // getJSONArray throws JSONException when List is missing, failing the whole parse.
            val notifications = jsonObject.getJSONArray("List")

            for (i in 0 until notifications.length()) {
                try {
                    val message = NotificationCenterMessage.fromJson(notifications.optJSONObject(i))
                    messages.add(message)
                } catch (e: IllegalArgumentException) {
                    AppLogger.logInfo("Error creating notification message. Index: $i; JSON: $notifications")
                }
            }

            return NotificationCenterResponse(
                jsonObject.optInt("ElapsedMilliseconds"),
                if (jsonObject.isNull("SyncToken")) 0L else jsonObject.optString("SyncToken", "0").toLong(),
                jsonObject.optInt("StartIndex"),
                jsonObject.optInt("Count"),
                messages
            )
        }
    }
}
