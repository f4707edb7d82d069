/*
 * Models a chat channel parsed from JSON, with its flags and display date computed once at
 * construction. fromJson requires Title, Key and a parsable DateCreated. A LastMessage that fails
 * with IllegalArgumentException is logged and dropped, while errors from parsing CreatedBy
 * propagate.
 */
package com.prilavik.one.chat.model

import com.prilavik.one.logging.AppLogger
import com.prilavik.one.utils.StringUtils
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

data class ChatChannel(val id: Long, val title: String, val key: String, val channelType: Int, val unreadMessages: Int, val dateCreated: Date, val memberCount: Int, val icon: String?, val lastMessage: ChatMessage?, val createdBy: ChatActor?, val notify: Boolean) {
    val hasUnread = unreadMessages > 0
    /**
     * A channel with exactly one member is not a group.
     */
    val isGroup = memberCount > 1
    /**
     * Falls back to dateCreated when the channel has no last message.
     */
    val lastActivityDate = lastMessage?.date ?: dateCreated
    val formattedDate: String = formatDate(lastActivityDate)

    /**
     * Picks "d" for dates before today's local midnight and "t" for any later date. For example,
     * yesterday at 23:59 gets "d" and today at 00:00 gets "t".
     */
    private fun formatDate(date: Date): String {
        // Zeroing the time fields of the current instant gives today's midnight in the default
        // time zone.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val format = if (date.before(calendar.time)) {
            "d"
        } else {
            "t"
        }
        return StringUtils.formatDate(date, format)
    }

    companion object {
        fun fromJson(jsonObject: JSONObject): ChatChannel {
            // optLong gives 0 when Id is missing.
            val id = jsonObject.optLong("Id")
            val title = if (jsonObject.isNull("Title")) throw JSONException("String field Title was null.") else jsonObject.getString("Title")
            return ChatChannel(
                id = id,
                title = title,
                key = if (jsonObject.isNull("Key")) throw JSONException("String field Key was null.") else jsonObject.getString("Key"),
                channelType = jsonObject.optInt("ChannelType"),
                unreadMessages = jsonObject.optInt("UnreadMessages"),
                memberCount = jsonObject.optInt("MemberCount"),
                icon = if (jsonObject.isNull("Icon")) null else jsonObject.getString("Icon"),
                dateCreated = (if (jsonObject.isNull("DateCreated")) null else jsonObject.getString("DateCreated")).let {
                    // When parseDate yields null, construction fails with IllegalArgumentException
                    // rather than JSONException, so callers must handle both.
                    StringUtils.parseDate(it)
                        ?: throw IllegalArgumentException("Received Channel with a null create date: ${jsonObject.optString("DateCreated")}")
                },
                lastMessage = jsonObject.optJSONObject("LastMessage")?.let { messageJson ->
                    try {
                        // Only IllegalArgumentException is caught here, which leaves the channel
                        // with a null lastMessage. Other exceptions propagate.
                        ChatMessage.fromJson(messageJson)
                    } catch (e: IllegalArgumentException) {
                        AppLogger.logInfo("Error getting message for channel $title ($id)", e, "ChatChannel")
                        null
                    }
                },
                createdBy = jsonObject.optJSONObject("CreatedBy")?.let { ChatActor.fromJson(it) },
                notify = jsonObject.optBoolean("Notify")
            )
        }
    }
}
