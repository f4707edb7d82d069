/*
 * Holds a chat participant parsed from a JSON object. fromJson throws JSONException when Name or
 * Email is null or absent, because isNull is true for both. It maps a null Revision, Image or
 * Title to null. Id is read with optLong, so a missing id becomes 0, and isMember defaults to
 * true.
 */
package com.prilavik.one.chat.model

import org.json.JSONException
import org.json.JSONObject

data class ChatActor(val id: Long, val name: String, val email: String, val revision: String?, val image: String?, val title: String?, val isMember: Boolean) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(jsonObject: JSONObject, isMember: Boolean = true) = ChatActor(
            id = jsonObject.optLong("Id"),
            name = if (jsonObject.isNull("Name")) throw JSONException("String field Name was null.") else jsonObject.getString("Name"),
            email = if (jsonObject.isNull("Email")) throw JSONException("String field Email was null.") else jsonObject.getString("Email"),
            revision = if (jsonObject.isNull("Revision")) null else jsonObject.getString("Revision"),
            image = if (jsonObject.isNull("Image")) null else jsonObject.getString("Image"),
            title = if (jsonObject.isNull("Title")) null else jsonObject.getString("Title"),
            isMember = isMember
        )
    }
}
