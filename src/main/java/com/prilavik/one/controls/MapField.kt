/*
 * Reads a map control's configuration from JSON: string bindings for items, coordinates, the
 * current position, the display member and the selected item, a percent height, an optional select
 * action, and three layout values. The nullable strings are read first, then the height,
 * full-screen flag and position flag are read together in one guarded step whose failure is logged
 * rather than thrown. createView hands this component to a MapFieldLayout. equals and hashCode
 * cover every field declared here on top of the base state.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import android.content.Context
import android.view.View
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.MapFieldLayout
import org.json.JSONException
import org.json.JSONObject

class MapField(json: JSONObject, version: Int, parent: BaseComponent<*>?) : BaseComponent<View>(json, version, parent) {
    val currentLatitude: String?
    val currentLongitude: String?
    val displayMember: String?
    val items: String?
    val latitude: String?
    val longitude: String?
    private val percentHeight: Double
    /**
     * Built as a child of this map only when "SelectAction" holds an object; being private, it is
     * used here only in equals and hashCode.
     */
    private val selectAction: FieldComponent<*>?
    private val selectedItem: String?

    var height: Int = 0
        private set
    private var isFullScreen: Boolean = false
    var showCurrentPosition: Boolean = false
        private set

    init {
        currentLatitude = if (json.isNull("CurrentLatitude")) null else json.getString("CurrentLatitude")
        currentLongitude = if (json.isNull("CurrentLongitude")) null else json.getString("CurrentLongitude")
        displayMember = if (json.isNull("DisplayMember")) null else json.getString("DisplayMember")
        items = if (json.isNull("Items")) null else json.getString("Items")
        latitude = if (json.isNull("Latitude")) null else json.getString("Latitude")
        longitude = if (json.isNull("Longitude")) null else json.getString("Longitude")
        // optDouble returns NaN when "PercentHeight" is missing or not numeric; equals compares it
        // with Double.compare, so two NaN values still match.
        percentHeight = json.optDouble("PercentHeight")
        val selectActionJson = json.optJSONObject("SelectAction")
        selectAction = if (selectActionJson == null) null else ControlFactory.createChild(selectActionJson, version, this) as FieldComponent<*>?
        selectedItem = if (json.isNull("SelectedItem")) null else json.getString("SelectedItem")

        // The three reads share one try, so the first failure skips the rest: with "Height" 300
        // and no "IsFullScreen", height becomes 300 while isFullScreen and showCurrentPosition
        // keep false.
        try {
            height = json.getInt("Height")
            isFullScreen = json.getBoolean("IsFullScreen")
            // Versions below 4 use "ShowCurrentPositionOnMap"; 4 and up use "ShowCurrentPosition".
            showCurrentPosition = json.getBoolean(if (version < 4) "ShowCurrentPositionOnMap" else "ShowCurrentPosition")
        } catch (e: JSONException) {
            val error = "There was an error parsing Map data. JSON: " + json.toString()
            // The same message goes to telemetry as a DATA_CONTRACT error and to the app log, and
            // construction still completes.
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, error)
            AppLogger.logInfo(error, e)
        }

    }

    override fun createView(
            context: Context,
            cloudApplication: CloudApplication,
            viewModel: ViewModel?,
            container: FullScreenWebControl,
            actionsContext: ActionExecutor,
            metricsId: Metrics.MetricsId
    ): View {
        // The layout receives this component as its source; actionsContext is not passed on.
        return MapFieldLayout(context, cloudApplication, this, viewModel, metricsId, container)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        val mapField = other as MapField
        if (height != mapField.height) return false
        if (isFullScreen != mapField.isFullScreen) return false
        if (showCurrentPosition != mapField.showCurrentPosition) return false
        // Double.compare is used instead of == so that NaN heights match and 0.0 and -0.0 differ,
        // which keeps equals consistent with the bit-based hash below.
        if (java.lang.Double.compare(mapField.percentHeight, percentHeight) != 0) return false
        if (if (currentLatitude != null) currentLatitude != mapField.currentLatitude else mapField.currentLatitude != null)
            return false
        if (if (currentLongitude != null) currentLongitude != mapField.currentLongitude else mapField.currentLongitude != null)
            return false
        if (if (displayMember != null) displayMember != mapField.displayMember else mapField.displayMember != null)
            return false
        if (if (items != null) items != mapField.items else mapField.items != null) return false
        if (if (latitude != null) latitude != mapField.latitude else mapField.latitude != null) return false
        if (if (longitude != null) longitude != mapField.longitude else mapField.longitude != null) return false
        if (if (selectAction != null) selectAction != mapField.selectAction else mapField.selectAction != null)
            return false
        return if (selectedItem != null) selectedItem == mapField.selectedItem else mapField.selectedItem == null
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (currentLatitude?.hashCode() ?: 0)
        result = 31 * result + (currentLongitude?.hashCode() ?: 0)
        result = 31 * result + (displayMember?.hashCode() ?: 0)
        result = 31 * result + height
        result = 31 * result + if (isFullScreen) 1 else 0
        result = 31 * result + (items?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        // Folding the raw bits as bits xor (bits >>> 32) mixes both halves of the 64-bit pattern
        // into the int, the same folding Double.hashCode uses.
        var temp: Long = java.lang.Double.doubleToLongBits(percentHeight)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        result = 31 * result + (selectAction?.hashCode() ?: 0)
        result = 31 * result + (selectedItem?.hashCode() ?: 0)
        result = 31 * result + if (showCurrentPosition) 1 else 0
        return result
    }
}
