/*
 * Parses a weekly calendar from two required JSON objects for the sliding window and the valid
 * range, optional selected and highlighted day strings, a required ShowMonth flag and an optional
 * nested select action. It then builds an AppCalendarWeekField from them. A missing required key
 * makes construction throw JSONException.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.trackers.view.ui.AppCalendarWeekField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONException
import org.json.JSONObject

/**
 * Model class containing the representation of a weekly view containing days that you can select
 * or otherwise interact with.
 */
class CalendarComponent @Throws(JSONException::class) constructor(
    json: JSONObject,
    version: Int,
    parent: BaseComponent<*>?
) : BaseComponent<AppCalendarWeekField>(json, version, parent) {
    /**
     * getJSONObject throws when the key is missing or is not an object, so after construction both
     * values are non-null despite their nullable type.
     */
    val slidingWindow: JSONObject?
    val validRange: JSONObject?
    var selectedDay: String? = null
        private set
    var highlightedDays: String? = null
        private set
    /**
     * Starts true, but init always overwrites it from ShowMonth.
     */
    private var showMonth = true
    var selectAction: FieldComponent<*>? = null
        private set

    override fun createView(
        context: Context,
        cloudApplication: CloudApplication,
        viewModel: ViewModel?,
        container: FullScreenWebControl,
        actionsContext: ActionExecutor,
        metricsId: Metrics.MetricsId
    ): AppCalendarWeekField {
        return AppCalendarWeekField(
            context,
            this,
            cloudApplication,
            viewModel,
            metricsId,
            actionsContext
        )
    }

    val isShowMonth: Boolean
        get() = showMonth

    init {
        slidingWindow = json.getJSONObject("SlidingWindow")
        validRange = json.getJSONObject("ValidRange")
        selectedDay =
            if (json.isNull("SelectedDay")) null else json.getString("SelectedDay")
        highlightedDays =
            if (json.isNull("HighlightedDays")) null else json.getString("HighlightedDays")
        showMonth = json.getBoolean("ShowMonth")
        val selectActionObject =
            json.optJSONObject("SelectAction")
        // The child is built with this calendar as its parent. The cast throws ClassCastException
        // if the factory returns a component that is not a FieldComponent.
        if (selectActionObject != null) selectAction =
            ControlFactory.createChild(selectActionObject, version, this) as FieldComponent<*>
    }
}
