/*
 * Parses a text input field from JSON (alignment, label, current text, placeholder, height,
 * password flag and keyboard type) and renders it as a TextFieldView. The first four are read
 * leniently, while the last three share one try block whose failure leaves the defaults in place.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.TextFieldView
import org.json.JSONException
import org.json.JSONObject

class TextBoxControl(json: JSONObject, index: Int, parent: BaseComponent<*>?) : BaseComponent<TextFieldView>(json, index, parent) {

    enum class KeyboardType {
        Normal, Url, EMail, Number;

        companion object {
            /**
             * Maps by ordinal: 0 Normal, 1 Url, 2 EMail, 3 Number; 4 or more logs an event and
             * falls back to Normal.
             */
            fun fromValue(value: Int): KeyboardType {
                return if (value < values().size) {
                    values()[value]
                } else {
                    AppLogger.logEvent("Unrecognized value for TextBox.KeyboardType. Needs to be smaller than ${values().size}. Actual value was: $value")
                    Normal
                }
            }
        }
    }

    // Properties
    val alignment: Alignment
    val label: String?
    val value: String?
    val watermarkText: String?
    var height: Int = 0
        private set
    var isPassword: Boolean = false
        private set
    /**
     * Stays null only when parsing fails before the keyboard type is read.
     */
    var keyboardType: KeyboardType? = null
        private set

    init {
        this.alignment = Alignment.fromValue(json.optInt("Alignment"))
        this.label = if (json.isNull("Label")) null else json.getString("Label")

        // An index below 4 reads the text from "Text", otherwise from "Value"; an absent or
        // JSON-null key gives null.
        val valueTag = if (index < 4) "Text" else "Value"
        this.value = if (json.isNull(valueTag)) null else json.getString(valueTag)
        this.watermarkText = if (json.isNull("WatermarkText")) null else json.getString("WatermarkText")

        // Keys are read in order, so a missing "Height" also skips "IsPassword" and
        // "KeyboardType", leaving 0, false and null, while a missing "KeyboardType" keeps the
        // height and password flag already set.
        try {
            this.height = json.getInt("Height")
            this.isPassword = json.getBoolean("IsPassword")
            this.keyboardType = KeyboardType.fromValue(json.getInt("KeyboardType"))
        } catch (e: JSONException) {
            val message = "There was an error parsing TextBox data. JSON: $json"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, message)
            AppLogger.logInfo(message, e)
        }
    }

    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): TextFieldView {
        // Only the context, application, this control, view model and metrics id reach the view.
        return TextFieldView(context, cloudApplication, this, viewModel, metricsId)
    }

    /**
     * Equal only for the same runtime class and parent state, with all seven parsed properties
     * matching.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as TextBoxControl

        if (height != other.height) return false
        if (isPassword != other.isPassword) return false
        if (alignment != other.alignment) return false
        if (keyboardType != other.keyboardType) return false
        if (label != other.label) return false
        if (value != other.value) return false
        if (watermarkText != other.watermarkText) return false

        return true
    }

    /**
     * Nullable fields add 0 when null, and the password flag adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + height
        result = 31 * result + (if (isPassword) 1 else 0)
        result = 31 * result + (keyboardType?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (watermarkText?.hashCode() ?: 0)
        return result
    }
}
