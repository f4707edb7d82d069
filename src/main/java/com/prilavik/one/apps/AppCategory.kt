/*
 * Parses a named category of apps from JSON. Each element of "Items" goes through App.parse, and
 * entries that fail there are dropped. If the category's own fields fail to parse, the whole
 * category becomes null after logging.
 */
package com.prilavik.one.apps

import com.prilavik.one.logging.AppLogger
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.common.Logger
import org.json.JSONException
import org.json.JSONObject

data class AppCategory(
    val id: Int,
    val name: String,
    val apps: List<App>
) {

    companion object AppCategoryFactory {

        fun parse(json: JSONObject): AppCategory? {
            try {
                // For example, three items where one lacks AppId yield a category with two apps. A
                // non-object element in Items instead throws and fails the whole category.
                return AppCategory(
                        json.getInt("Id"),
                        json.getString("Name"),
                        json.getJSONArray("Items").let { appArray ->
                            (0 until appArray.length()).map { App.parse(appArray.getJSONObject(it)) }
                        }.filterNotNull()
                )
            } catch (e: JSONException) {
                InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, "There was an error while trying to parse app category information")
                AppLogger.logInfo("There was an error while trying to parse app category information", e)
                // Id, Name and Items are all required, so a failure in any of them discards every
                // app as well.
                return null
            }
        }
    }
}
