/*
 * Parses a channel's conversation payload into a ChatConversation. Current and former members are
 * parsed first into one actor list, which is then passed to ChatMessage.fromJson so each message
 * can resolve its sender by id. Entries that fail to parse are logged and skipped, so the result
 * can hold fewer members or messages than the JSON.
 */
package com.prilavik.one.chat.model

import com.prilavik.one.logging.AppLogger
import org.json.JSONException
import org.json.JSONObject

data class ChatConversation(
    val channelId: Long,
    val messages: MutableList<ChatMessage>,
    val lastReadByOthers: Long,
    val members: List<ChatActor>
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(channelId: Long, jsonObject: JSONObject): ChatConversation {
            // Defaults to 0 when the key is absent.
            val lastReadByOthers = jsonObject.optLong("LastReadByOthers")

            // combine members + former members for searching in Messages
            val actors = mutableListOf<ChatActor>()
            jsonObject.optJSONArray("Members")?.let { membersArray ->
                for (i in 0 until membersArray.length()) {
                    try {
                        val actor = ChatActor.fromJson(membersArray.optJSONObject(i))
                        actors.add(actor)
                    } catch (ex: JSONException) {
                        AppLogger.logEvent("Couldn't parse channel member. Index: $i: JSON: $membersArray", ex, "ChatConversation")
                    }
                }
            }

            jsonObject.optJSONArray("FormerMembers")?.let { formerMembersArray ->
                for (i in 0 until formerMembersArray.length()) {
                    try {
                        // Former members go into the same list as current ones, so messages sent
                        // by people who have since left can still be matched to an actor.
                        val actor = ChatActor.fromJson(formerMembersArray.optJSONObject(i), false)
                        actors.add(actor)
                    } catch (ex: JSONException) {
                        AppLogger.logEvent("Couldn't parse former channel member. Index: $i: JSON: $formerMembersArray", ex, "ChatConversation")
                    }
                }
            }

            val messages = mutableListOf<ChatMessage>()
            // Unlike the member arrays, Messages is required: getJSONArray throws JSONException
            // when it is missing, and that escapes fromJson as its @Throws declares.
            jsonObject.getJSONArray("Messages").let { messagesArray ->
                for (i in 0 until messagesArray.length()) {
                    // Only IllegalArgumentException is caught, which ChatMessage.fromJson throws
                    // for an unparseable date, an unsupported type or an actor id not found in
                    // actors.
                    try {
                        val message = ChatMessage.fromJson(messagesArray.optJSONObject(i), channelId, actors)
                        messages.add(message)
                    } catch (ex: IllegalArgumentException) {
                        AppLogger.logEvent("Error creating message for channel conversation (id = $channelId). " +
                                "Index: $i; JSON: $messagesArray")
                    }
                }
            }

            // members holds the former members too, not only the current ones.
            return ChatConversation(channelId, messages, lastReadByOthers, actors)
        }
    }
}
