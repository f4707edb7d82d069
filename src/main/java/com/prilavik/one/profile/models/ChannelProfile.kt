/*
 * Builds a channel profile, a Profile subtype carrying mandatory and subscribed flags, from one
 * JSON object. Id and Name are required; any JSONException is logged and rethrown as
 * IllegalArgumentException.
 */
package com.prilavik.one.profile.models

import com.prilavik.one.logging.AppLogger
import org.json.JSONException
import org.json.JSONObject

data class ChannelProfile (
        override val id: Long,
        override val name: String,
        override val description: String?,
        override val image: String?,
        override val banner: String?,
        val mandatory: Boolean,
        val subscribed: Boolean
) : Profile(id, name, description, image, banner) {
    companion object {

        fun create(json: JSONObject): ChannelProfile {
            try {
                val id = json.getLong("Id")
                val name = json.getString("Name")
                // An absent key or an explicit JSON null both count as isNull, so either gives a
                // Kotlin null.
                val description = if (json.isNull("Description")) null else json.getString("Description")
                val image = if (json.isNull("Image")) null else json.getString("Image")
                val banner = if (json.isNull("Banner")) null else json.getString("Banner")
                // optBoolean returns false when the key is missing or not convertible, so these
                // flags never throw.
                val mandatory = json.optBoolean("Mandatory")
                val subscribed = json.optBoolean("Subscribed")
                return ChannelProfile(id, name, description, image, banner, mandatory, subscribed)
            } catch (e: JSONException) {
                AppLogger.logEvent("Unexpected JSON while parsing channel profile.", e, "Profile")
                // Callers only see IllegalArgumentException, with the JSONException kept as its
                // cause.
                throw IllegalArgumentException("JSON not as expected.", e)
            }
        }

    }
}
