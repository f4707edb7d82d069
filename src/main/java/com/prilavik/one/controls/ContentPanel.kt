/*
 * Builds a content section from JSON, turning the optional "Image", "SearchField" and "Footer"
 * objects and the "Bottom" array into child controls through ControlFactory. Each child is
 * safe-cast to its expected type, so an absent key or a control of another type leaves that
 * property null.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.common.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContentPanel(json: JSONObject, index: Int, parent: BaseComponent<*>?) : SectionControl(json, index, parent) {

    // Properties
    val image: ImageControl?
    val searchField: SearchControl?
    var footer: LayoutContainer.Footer?
        private set
    // Either the parsed "Bottom" controls or, without them, the footer
    val bottom: Any?

    init {
        val imageJson = json.optJSONObject("Image")
        this.image = imageJson?.let {
            ControlFactory.createFromJson(it, index, this, "Image") as? ImageControl
        }

        val searchFieldJson = json.optJSONObject("SearchField")
        this.searchField = searchFieldJson?.let {
            ControlFactory.createChild(it, index, this) as? SearchControl
        }

        val footerJson = json.optJSONObject("Footer")
        this.footer = footerJson?.let {
            ControlFactory.createFromJson(it, index, this, "FooterControl") as? LayoutContainer.Footer
        }

        val bottomJson = json.optJSONArray("Bottom")
        // A present "Bottom" array yields a list, even when the array is empty; bottom falls back
        // to footer only when the key is absent or not an array, which is why footer is parsed
        // first.
        this.bottom = bottomJson?.let { parseBottomControls(it, index) } ?: footer
    }

    private fun parseBottomControls(controls: JSONArray?, index: Int): List<BaseComponent<*>>? {
        return controls?.let {
            // A non-object element is logged with the whole array and becomes null, then
            // filterNotNull drops it, so [obj, 5, obj] gives two controls.
            List(it.length()) { i ->
                try {
                    ControlFactory.create(it.getJSONObject(i), index)
                } catch (e: JSONException) {
                    val message = "Malformed app content control. JSON: $controls"
                    InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, message)
                    AppLogger.logInfo(message, e)
                    null
                }
            }.filterNotNull()
        }
    }

    /**
     * Equality needs the same runtime class and equal parent state, then compares image, search
     * field and footer; bottom is left out, as it is in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as ContentPanel

        if (image != other.image) return false
        if (searchField != other.searchField) return false
        if (footer != other.footer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (searchField?.hashCode() ?: 0)
        result = 31 * result + (footer?.hashCode() ?: 0)
        return result
    }
}
