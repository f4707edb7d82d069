package com.prilavik.one.social.dataaccess

import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs [action] on each element of the array as a JSONObject, in order; getJSONObject throws for
 * an element that is not an object.
 */
internal inline fun JSONArray.forEach(action: (JSONObject) -> Unit) {
    for (i in 0 until length()) {
        action(getJSONObject(i))
    }
}
