/*
 * Parses a content JSON object into an AppContent whose top and bottom lists hold the controls
 * built by ControlFactory. The tabs come from the ContentPanel items in the top list, and the
 * actions and search field are read from their own keys. Inside each list, a malformed entry is
 * logged and dropped, so the rest of the list is kept. Empty tab and action lists are stored as
 * null.
 */
package com.prilavik.one.app

import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.controls.ContentPanel
import com.prilavik.one.controls.ControlFactory
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.SearchControl
import com.prilavik.one.logging.AppLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class AppContent(
    val topContent: List<BaseComponent<*>>,
    val bottomContent: List<BaseComponent<*>>?,
    val tabs: List<ContentPanel>?,
    val actions: List<FieldComponent<*>>?,
    var searchField: SearchControl?
) {
    companion object AppContentParser {
        /**
         * Returns null only when the array itself is null. Each element is passed to
         * ControlFactory. An element that throws JSONException is sent to both loggers, and null
         * results are dropped. For example, three elements with a non-object second one yield at
         * most two controls.
         */
        private fun parseContentList(array: JSONArray?, version: Int) : List<BaseComponent<*>>? {
            return array?.let { content ->
                (0 until content.length()).map {
                    try {
                        ControlFactory.create(content.getJSONObject(it), version)
                    } catch (e: JSONException) {
                        // null.apply runs the logging block and still yields null for this
                        // element, so filterNotNull removes it.
                        null.apply {
                            val eMsg = "Malformed app content control. JSON: $array"
                            InsightsLogger.logError(
                                    ErrorType.DATA_CONTRACT, e, eMsg
                            )

                            AppLogger.logInfo(eMsg, e)
                        }
                    }
                }.filterNotNull()
            }
        }

        fun parse(json: JSONObject, version: Int): AppContent {
            // Uses the first key present, in the order "Top", "Content", "Sections". If none is
            // present, top is null and the top list becomes empty.
            val top = (json.optJSONArray("Top") ?:
                            json.optJSONArray("Content")) ?:
                        json.optJSONArray("Sections")

            val appContentList = parseContentList(top, version) ?: emptyList()
            // Stays null when "Bottom" is absent, but becomes an empty list if "Bottom" exists and
            // every entry fails.
            val bottom = parseContentList(json.optJSONArray("Bottom"), version)

            // The as? cast silently drops created controls that are not FieldComponents. Kept
            // actions are switched on with setEnabled(true).
            val actions = json.optJSONArray("Actions")?.let { actions ->
                (0 until actions.length()).map {
                    try {
                        (ControlFactory.create(actions.getJSONObject(it), version) as? FieldComponent<*>)?.apply { setEnabled(true) }
                    } catch (e: JSONException) {
                        null.apply {
                            val eMsg = "Malformed content action. JSON: $actions"
                            InsightsLogger.logError(
                                    ErrorType.DATA_CONTRACT, e, eMsg
                            )

                            AppLogger.logInfo(eMsg, e)
                        }
                    }
                }.filterNotNull()
			}
            val searchField = json.optJSONObject("SearchField")?.let { ControlFactory.create(it, version) as SearchControl? }

            // Tabs are null unless the top list contains a ContentPanel. Actions are null when the
            // list is absent or empty.
            return AppContent(
                appContentList,
                bottom,
                appContentList.filterIsInstance<ContentPanel>().ifEmpty { null },
                actions?.takeIf { it.isNotEmpty() },
                searchField
            )
        }
    }
}
