/*
 * Describes how each profile field is labelled, shown and edited, by pairing a settings JSON
 * object with a values JSON object. parseSettings walks the settings keys, and for Birthday and
 * Anniversary it also stores the parsed date reformatted for display.
 */
package com.prilavik.one.profile.models

import com.prilavik.one.utils.StringUtils
import java.util.LinkedHashMap
import org.json.JSONObject

data class ProfileSetting (
        val label: String,
        val editable: Boolean,
        val visible: Boolean,
        val multiline: Boolean,
        val order: Int,
        var value: String?,
        var visibleValue: String?
) {

    companion object {

        /**
         * Missing flags default to false and Order to 0, and a null Label falls back to the key; a
         * null visibleValue falls back to the raw value.
         */
        private fun create(key: String, json: JSONObject, value: String?, visibleValue: String?): ProfileSetting {
            val label = if (json.isNull("Label")) key else json.getString("Label")
            val editable = json.optBoolean("Editable")
            val visible = json.optBoolean("Visible")
            val multiline = json.optBoolean("Multiline")
            val order = json.optInt("Order")
            return ProfileSetting(label, editable, visible, multiline, order, value, visibleValue ?: value)
        }

        /**
         * LinkedHashMap keeps the settings object's key order; a key absent from values yields a
         * null value, and every settings entry must be an object.
         */
        fun parseSettings(json: JSONObject, values: JSONObject): Map<String, ProfileSetting> {
            val settings = LinkedHashMap<String, ProfileSetting>()
            json.keys().forEach { k ->
                if (k == "Birthday" || k == "Anniversary") {
                    val date = StringUtils.parseDate(if(values.isNull(k)) null else values.getString(k))
                    date?.let {
                        val formattedValue = StringUtils.formatDate(date, "dt")
                        settings[k] = create(k, json.getJSONObject(k), if(values.isNull(k)) null else values.getString(k), formattedValue)
                    } ?: run{
                        // A missing or unparseable date clears both value and visibleValue.
                        settings[k] = create(k, json.getJSONObject(k), null, null)
                    }
                } else {
                    settings[k] = create(k, json.getJSONObject(k), if(values.isNull(k)) null else values.getString(k), null)
                }
            }
            return settings
        }
    }
}
