/*
 * Identifies a commenter or liker by id, name and picture URL. It is either parsed from the flat
 * JSON of a comment or like, or built from the values held in UserData. equals, hashCode and
 * toString cover all three fields.
 */
package com.prilavik.one.social

import com.prilavik.one.common.usage.UserData
import org.json.JSONObject

class SocialUser(
		val userId: Long,
		val userName: String?,
		val picUrl: String?) {

    companion object SocialUserFactory {
        /**
         * The user id is 0 when OneUserId is missing, and name and picture are null when their
         * keys are missing or JSON null.
         */
        fun fromJson(jsonObject: JSONObject): SocialUser {
            return SocialUser(
                    userId = jsonObject.optLong("OneUserId"),
                    userName = if (jsonObject.isNull("UserName")) null else jsonObject.getString("UserName"),
                    picUrl = if (jsonObject.isNull("UserPicUrl")) null else jsonObject.getString("UserPicUrl")
            )
        }

        /**
         * Each !! throws NullPointerException if the matching UserData value is null, so call this
         * only while all three are set.
         */
        fun currentUser() = SocialUser(
                userId = UserData.userId!!,
                userName = UserData.fullName!!,
                picUrl = UserData.imageUrl!!
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialUser) return false
        return userId == other.userId &&
                userName == other.userName &&
                picUrl == other.picUrl
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SocialUser(userId=$userId, userName=$userName, picUrl=$picUrl)"
    }
}
