/*
 * Models one chat message and builds it from a server JSON object. fromJson reads scalar fields
 * leniently but throws IllegalArgumentException for an unparseable date, an unsupported type or an
 * unresolvable actor, letting callers such as ChatConversation skip that message. The sender comes
 * from an embedded Actor object or, failing that, a lookup in a supplied actor list.
 */
package com.prilavik.one.chat.model

import android.graphics.Bitmap
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.utils.StringUtils
import org.json.JSONObject
import java.util.Date

data class ChatMessage(
    val id: Long,
    val message: String?,
    val actorId: Long,
    val date: Date,
    val index: Long,
    val actor: ChatActor?,
    val type: ChatMessageType = ChatMessageType.Normal,
    val attachment: ChatAttachment? = null,
    val previewAttachment: Bitmap? = null,
    val clientPostId: String? = null,
    val failure: Boolean = false) {

    companion object {
        /**
         * channelId is only used in the error message when an actor lookup fails.
         */
        fun fromJson(jsonObject: JSONObject, channelId: Long = -1, actors: List<ChatActor>? = null, clientPostId: String? = null): ChatMessage {
            // Missing numeric fields become 0.
            val id = jsonObject.optLong("Id")
            // isNull is true for both an absent key and JSON null, so either gives a null message.
            val message = if (jsonObject.isNull("Message")) null else jsonObject.getString("Message")
            val actorId = jsonObject.optLong("ActorId")
            val index = jsonObject.optLong("Index")

            val date = StringUtils.parseDate(if (jsonObject.isNull("Date")) null else jsonObject.getString("Date"))
                ?: throw IllegalArgumentException("Received ChatMessage with a null date: ${jsonObject.optString("Date")}")

            // An embedded Actor wins over the list. With a list and a non-zero actorId, for
            // example actorId 42 and no actor with id 42, the lookup throws; with no list or
            // actorId 0 the actor is null.
            val actor = when {
                jsonObject.optJSONObject("Actor") != null ->
                    ChatActor.fromJson(jsonObject.optJSONObject("Actor"))
                actors != null && actorId != 0L -> actors.firstOrNull { it.id == actorId }
                    ?: throw IllegalArgumentException("Could not find Actor ($actorId) in any list for Channel: $channelId")
                else -> null
            }

            // The raw Type value must equal an enum ordinal, Normal 0 or Info 1; a missing Type or
            // any other value throws.
            val type = when (jsonObject.opt("Type")) {
                ChatMessageType.Normal.ordinal -> ChatMessageType.Normal
                ChatMessageType.Info.ordinal -> ChatMessageType.Info
                else -> throw IllegalArgumentException("Message type ${jsonObject.opt("Type")} not yet supported.")
            }

            var attachment: ChatAttachment? = null
            // Get the first attachment (if it exists).
            jsonObject.optJSONArray("Attachments")?.let {
                if (it.length() > 0) {
                    try {
                        // Only element 0 is read; any failure is logged and leaves attachment null
                        // instead of dropping the message.
                        attachment = ChatAttachment.fromJson(it.getJSONObject(0))
                    }
                    catch (ex: Exception) {
                        AppLogger.logEvent("Failed to create ChatAttachment: $it[0]", tag = "ChatMessage")
                    }
                }
            }

            // previewAttachment stays null and failure is false for every parsed message.
            return ChatMessage(id, message, actorId, date, index, actor,
                type, attachment, clientPostId = clientPostId, failure = false)
        }
    }

    /**
     * Declared in the body, so it is not part of the generated equals, hashCode or toString; empty
     * when actor is null.
     */
    val actorName: String = actor?.name ?: ""
}
