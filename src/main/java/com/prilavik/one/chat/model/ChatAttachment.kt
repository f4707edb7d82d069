/*
 * Describes a file attached to a chat message and is built from JSON by fromJson. FileName, FileId
 * and MimeType are required, and a null or absent value throws JSONException. Thumbnail may be
 * null.
 */
package com.prilavik.one.chat.model

import org.json.JSONException
import org.json.JSONObject

data class ChatAttachment(val filename: String, val fileId: String, val mimeType: String, val thumbnail: String?) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject) = ChatAttachment(
            filename = if (json.isNull("FileName")) throw JSONException("String field FileName was null.") else json.getString("FileName"),
            fileId = if (json.isNull("FileId")) throw JSONException("String field FileId was null.") else json.getString("FileId"),
            mimeType = if (json.isNull("MimeType")) throw JSONException("String field MimeType was null.") else json.getString("MimeType"),
            thumbnail = if (json.isNull("Thumbnail")) null else json.getString("Thumbnail")
        )
    }
}
