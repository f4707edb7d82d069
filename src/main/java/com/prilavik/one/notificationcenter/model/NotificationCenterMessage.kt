/*
 * Holds one notification entry built from server JSON and precomputes the text shown as its time.
 * fromJson checks the required fields and defaults the rest, the constructor derives displayDate
 * once, and equals and hashCode cover all seven constructor fields so the adapter's diff can tell
 * changed rows from unchanged ones.
 */
package com.prilavik.one.notificationcenter.model

import com.prilavik.one.utils.StringUtils
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class NotificationCenterMessage(
    val messageId: Long,
    private val date: Date,
    val title: String,
    val description: String?,
    val cardId: Long?,
    val chatChannelId: Long?,
    val chatMessageId: Long?
) {

    companion object {

        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject): NotificationCenterMessage {
            // A null Date, or one that StringUtils.parseDate returns null for, throws
            // IllegalArgumentException, which NotificationCenterResponse.parse catches to skip
            // just that item.
            val date: Date =
                StringUtils.parseDate(if (jsonObject.isNull("Date")) null else jsonObject.getString("Date"))
                    ?: throw IllegalArgumentException("Received NotificationCenterMessage with a null Date: " + jsonObject.optString("Date"))

            val id = jsonObject.optLong("Id")
            // A null or missing Title throws JSONException instead, which parse does not catch.
            if (jsonObject.isNull("Title")) {
                throw JSONException("String field Title was null.")
            }
            val title = jsonObject.getString("Title")
            val description: String? =
                if (jsonObject.isNull("Description")) null else jsonObject.getString("Description")
            // optLong yields 0 for an absent or null field, so these ids are never null from this
            // path and 0 means none.
            val cardId = jsonObject.optLong("CardId")
            val chatChannelId = jsonObject.optLong("ChatChannelId")
            val chatMessageId = jsonObject.optLong("ChatMessageId")

            return NotificationCenterMessage(
                id,
                date,
                title,
                description,
                cardId,
                chatChannelId,
                chatMessageId
            )
        }
    }

    /**
     * Computed once at construction and never recomputed, so a message built before midnight keeps
     * its "t" form the next day; it is not part of equals.
     */
    val displayDate: String = formatDate(date)

    private fun formatDate(date: Date): String {
        // Start of the current day in the default time zone. Example: at 10:00 today, a date of
        // yesterday 23:00 falls before it and uses format "d", while today 08:00 uses "t".
        val dateDayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

        return if (date.before(dateDayStart)) {
            StringUtils.formatDate(date, "d")
        } else {
            StringUtils.formatDate(date, "t")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationCenterMessage) return false
        return messageId == other.messageId &&
            date == other.date &&
            title == other.title &&
            description == other.description &&
            cardId == other.cardId &&
            chatChannelId == other.chatChannelId &&
            chatMessageId == other.chatMessageId
    }

    override fun hashCode(): Int {
        var result = messageId.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (cardId?.hashCode() ?: 0)
        result = 31 * result + (chatChannelId?.hashCode() ?: 0)
        result = 31 * result + (chatMessageId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationCenterMessage(id=$messageId, date=$date, title=$title, description=$description, cardId=$cardId, chatChannelId=$chatChannelId, chatMessageId=$chatMessageId)"
    }
}
