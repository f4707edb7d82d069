/*
 * Records one like on a message: fromJson reads MessageId, which is 0 when the key is missing, and
 * builds the liking user from the same JSON object. equals and hashCode both use the message id
 * and the user.
 */
package com.prilavik.one.social

import org.json.JSONObject

class Like(
		val messageId: Long = -1,
		val user: SocialUser
) {

    companion object LikeFactory {
        fun fromJson(jsonObject: JSONObject): Like {
            return Like(
                    messageId = jsonObject.optLong("MessageId"),
                    user = SocialUser.fromJson(jsonObject)
            )
        }
    }

    override fun toString(): String {
        return "Like(id=$messageId, user=$user)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Like) return false
        return messageId == other.messageId &&
                user == other.user
    }

    override fun hashCode(): Int {
        var result = messageId.hashCode()
        result = 31 * result + user.hashCode()
        return result
    }

}
