/*
 * Holds the data for creating a conversation and serializes it to a JSON string with the keys
 * friendlyName, members, channelType and join.
 */
package com.prilavik.one.chat.model

import org.json.JSONArray
import org.json.JSONObject

data class PrilavikConversation (
    val friendlyName: String?,
    val members: List<Long>,
    val join: Boolean,
    val channelType: Int
) {
    fun toJson(): String {
        val jsonMembers = JSONArray(members)
        val jsonObject = JSONObject()

        // putOpt drops a null value, so a null friendlyName leaves the key out.
        jsonObject.putOpt("friendlyName", friendlyName)
        jsonObject.putOpt("members", jsonMembers)
        jsonObject.putOpt("channelType", channelType)
        jsonObject.putOpt("join", join)

        return jsonObject.toString()
    }
}
