/*
 * Holds one app entry parsed from a JSON object. parse maps the required keys to fields and treats
 * FullIcon and RoutingId as optional. Any JSON error is logged to both loggers and turns into a
 * null result instead of an exception.
 */
package com.prilavik.one.apps

import com.prilavik.one.logging.AppLogger
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.common.Logger
import org.json.JSONException
import org.json.JSONObject

data class App(
    val image: String,
    val name: String,
    val appId: String,
    val categoryAppId: Int,
    val appVersion: String,
    val fullIcon: Boolean,
    val routingId: String?
) {

    companion object AppFactory {

        /**
         * Image, Text, AppId, CategoryAppId and AppVersion must be present, or getString/getInt
         * throws and null is returned.
         */
        fun parse(json: JSONObject): App? {
            try {
                return App(
                        json.getString("Image"),
                        json.getString("Text"),
                        json.getString("AppId"),
                        json.getInt("CategoryAppId"),
                        json.getString("AppVersion"),
                        json.optBoolean("FullIcon", false),
                        if (json.isNull("RoutingId")) {
                            // isNull is true both for an absent key and for an explicit JSON null,
                            // so either gives a null routingId.
                            null
                        } else {
                            json.getString("RoutingId")
                        }
                )
            } catch (e: JSONException) {
                InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, "There was an error while trying to parse app information")
                AppLogger.logInfo("There was an error while trying to parse app information", e)
                // Callers must handle null. AppCategory.parse drops such entries.
                return null
            }
        }
    }
}
