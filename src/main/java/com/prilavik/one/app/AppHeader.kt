/*
 * Builds a screen header from a title and an optional context action. The action is shown only
 * when it exists and reports that it has actions.
 */
package com.prilavik.one.app

import com.prilavik.one.controls.ControlFactory
import com.prilavik.one.controls.MultiAction
import org.json.JSONObject

data class AppHeader(
    val title: String?,
    val contextAction: MultiAction?
) {
    /**
     * Computed once, at construction.
     */
    val showContextAction = contextAction != null && !contextAction.isNoActions

    companion object AppHeaderParser {
        fun parse(json: JSONObject, version: Int): AppHeader {
            // isNull is true both for a missing key and for a JSON null, so both cases give a null
            // title.
            val title = if (json.isNull("Title")) null else json.getString("Title")
            val contextAction = json.optJSONObject("ContextAction")?.let {
                ControlFactory.create(it, version) as MultiAction?
            }
            return AppHeader(
                title,
                contextAction
            )
        }
    }
}
