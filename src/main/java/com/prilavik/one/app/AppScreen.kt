/*
 * Parses one screen definition, with key names and the source of the bottom content chosen by
 * version. Header and content parsing are handed to AppHeader and AppContent. Before
 * AppContent.parse runs, the bottom content is written into the content JSON under "Bottom", so
 * the ordering of those steps matters. A JSONException anywhere in the screen is logged and turns
 * the whole result into null.
 */
package com.prilavik.one.app

import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.controls.LayoutContainer
import com.prilavik.one.controls.ControlFactory
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.MultiAction
import com.prilavik.one.logging.AppLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class AppScreen(
    val name: String,
    val viewModelName: String,
    val appHeader: AppHeader?,
    val appContent: AppContent,
    val footer: LayoutContainer.Footer?,
    val initialAction: FieldComponent<*>?,
    val refreshAction: FieldComponent<*>?,
    val backgroundStyle: String?,
    val navigationTarget: String?
) {

    companion object AppScreenParser {
        fun parse(json: JSONObject, version: Int): AppScreen? {
            return try {
                val name = json.getString("Name")
                val viewModelName = json.getString("ViewModelName")
                val appHeader = json.optJSONObject("AppHeader")?.let { AppHeader.parse(it, version) }
                // In prior to 4 is was "AppContent"
                val appContentJson = json.getJSONObject(if (version < 4) "AppContent" else "Content")
                val footerJson = json.optJSONObject("Footer")
                var footer: LayoutContainer.Footer? = null
                // The footer property is read from "AppBar", while the "Footer" key only feeds the
                // bottom content for versions below 9.
                json.optJSONObject("AppBar")?.let {
                    footer = LayoutContainer.Footer.fromJson(it, version)
                }
                // For version 9 or later with "BottomContent", its "Content" array becomes
                // "Bottom". Below 9, a "Footer" object is wrapped in a one-element array, so
                // version 8 with a Footer gives Bottom = [Footer]. Version 9 with only a Footer
                // gets no Bottom.
                if (version >= 9 && json.has("BottomContent"))
                {
                    // put changes the content object that sits inside the caller's json in place.
                    // If BottomContent is not an object or lacks a "Content" array, the whole
                    // screen becomes null.
                    appContentJson.put("Bottom", json.getJSONObject("BottomContent").getJSONArray("Content"))
                }
                else if (version < 9 && footerJson != null)
                {
                    appContentJson.put("Bottom", JSONArray(arrayOf(footerJson)))
                }
                val appContent = AppContent.parse(appContentJson, version)
                val initialAction = json.optJSONObject("InitialAction")?.let { initialAction ->
                    (ControlFactory.create(initialAction, version) as FieldComponent<*>?)?.apply {
                        // The initial action is locked as soon as it is created.
                        setLocked(true)
                    }
                }
                val refreshAction = json.optJSONObject("RefreshAction")?.let {
                    ControlFactory.create(it, version) as FieldComponent<*>?
                }
                // A missing or null BackgroundStyle defaults to "None" rather than null.
                val backgroundStyle = if (json.isNull("BackgroundStyle")) {
                    "None"
                } else {
                    json.getString("BackgroundStyle")
                }

                val navigationTarget = if(json.isNull("NavigationTarget")) {
                    null
                } else {
                    json.getString("NavigationTarget")
                }

                AppScreen(
                        name,
                        viewModelName,
                        appHeader,
                        appContent,
                        footer,
                        initialAction,
                        refreshAction,
                        backgroundStyle,
                        navigationTarget)
            } catch (e: JSONException) {
                // Logs the screen JSON to both loggers and yields null as the parse result.
                null.apply {
                    val eMsg = "Unable to parse app screen JSON: \n$json"
                    InsightsLogger.logError(
                            ErrorType.DATA_CONTRACT, e, eMsg
                    )

                    AppLogger.logInfo(eMsg, e)
                }
            }
        }
    }

    /**
     * True when an initial action exists, unless it is a MultiAction that reports having no
     * actions. Computed once, on first access.
     */
    val isInitialActionEnabled by lazy {
        initialAction != null &&
                (initialAction !is MultiAction || !initialAction.isNoActions)
    }


    /**
     * Evaluated on every access. The result is null when there is no header or when the header's
     * showContextAction is false.
     */
    val contextAction: MultiAction?
        get() = appHeader?.run {
            if (showContextAction) {
                contextAction
            }
            else {
                null
            }
        }

    fun getHeaderTitle() = appHeader?.title
}
