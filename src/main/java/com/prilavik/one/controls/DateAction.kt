/*
 * Models a date or time input read from JSON: alignment, label, initial value and a DateMode of
 * Date, DateTime or Time. The mode is parsed in init; if "Mode" is missing or not an integer, the
 * error goes to InsightsLogger and AppLogger and mode stays null, while construction still
 * succeeds. createView hands the whole component to DateTimeFieldView, which reads these fields
 * from it.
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
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.DateTimeFieldView
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONException
import org.json.JSONObject

class DateAction(json: JSONObject, index: Int, parent: BaseComponent<*>?) : BaseComponent<DateTimeFieldView>(json, index, parent) {
    /**
     * optInt yields 0 when "Alignment" is missing or not numeric, so Alignment.fromValue always
     * receives a number.
     */
    val alignment = Alignment.fromValue(json.optInt("Alignment"))
    val label = if (json.isNull("Label")) null else json.getString("Label")
    var mode: DateMode? = null
        private set
    val value = if (json.isNull("Value")) null else json.getString("Value")

    init {
        // getInt throws JSONException for a missing or non-numeric "Mode", unlike optInt, which is
        // why this step sits in a try block.
        try {
            mode = DateMode.fromValue(json.getInt("Mode"))
        } catch (e: JSONException) {
            val errorMessage = "There was an error parsing DateTime data. JSON: $json"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, errorMessage)
            AppLogger.logInfo(errorMessage, e)
        }
    }

    /**
     * Enums are compared by identity, which is exact for enum constants; the strings are compared
     * by value, with two nulls counting as equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false
        val that = o as DateAction?
        return if (alignment !== that!!.alignment) false else if (mode !== that.mode) false else if (if (label != null) label != that.label else that.label != null) false
        else if (value != null) value == that.value else that.value == null
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (mode?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun createView(context: Context,
                                     cloudApplication: CloudApplication,
                                     viewModel: ViewModel?,
                                     container: FullScreenWebControl,
                                     actionsContext: ActionExecutor,
                                     metricsId: MetricsId): DateTimeFieldView {
        return DateTimeFieldView(context,cloudApplication,this,viewModel,metricsId)
    }


     enum class DateMode {
     Date, DateTime, Time;

        companion object {
            /**
             * Uses typeId as a position among Date, DateTime, Time: 1 gives DateTime, while 3 or
             * more is logged as unrecognized and falls back to Date.
             */
            fun fromValue(typeId: Int): DateMode {
                return if (typeId < values().size) {
                    values()[typeId]
                } else {
                    AppLogger.logEvent("Unrecognized value for Date.Mode. Needs to be smaller than " + DateMode.values().size + ". Actual value was: " + typeId)
                    Date
                }
            }
        }
    }
}
