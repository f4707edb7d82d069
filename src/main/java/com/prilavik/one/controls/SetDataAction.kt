/*
 * An image-text action that names a target field, a value and a DataType preset, and runs by
 * passing itself to the delegate's set-data routine. Field and value are optional strings.
 * DataType must be present in JSON; when it cannot be read, it becomes null and the error is
 * logged. Validate is read only from API version 4 on, and RefreshScreen defaults to false.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.logging.AppLogger
import org.json.JSONException
import org.json.JSONObject

internal class SetDataAction : ImageTextField {
  enum class DataType {
    Custom,
    Null,
    DateTimeNow,
    DateTimeMin,
    DateTimeMax,
    IntMax,
    IntMin,
    IntZero,
    True,
    False,
    EmptyString,
    EmptyGuid;

    companion object {
      /**
       * Indexes 0 through 11 map to the constants in declaration order. An index of 12 or more is
       * logged and becomes Custom.
       */
      fun fromIndex(index: Int): DataType {
        return if (index < DataType.values().size) {
          DataType.values()[index]
        } else {
          AppLogger.logEvent("Unrecognized value for SetData.DataType. Needs to be smaller than ${values().size}. Actual value was: $index")
          Custom
        }
      }
    }
  }

  val field: String?
  val value: String?
  val dataType: DataType?
  private val validate: Boolean
  private val refreshScreen: Boolean

  constructor(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : super(
      json,
      apiVersion,
      control
  ) {
    field = if (json.isNull("Field")) null else json.getString("Field")
    value = if (json.isNull("Value")) null else json.getString("Value")

    dataType = try {
      // getInt throws when DataType is missing or cannot be read as an int, and only that case
      // gives null. A number out of range still yields Custom.
      DataType.fromIndex(json.getInt("DataType"))
    } catch (ex: JSONException) {
      val msg = "There was an error parsing SetDataAction data. JSON: $json"
      InsightsLogger.logError(ErrorType.DATA_CONTRACT, ex, msg)
      AppLogger.logInfo(msg, ex)
      null
    }

    if (apiVersion >= 4) {
      // getBoolean throws JSONException when Validate is absent, and this constructor does not
      // catch it.
      validate = json.getBoolean("Validate")
    } else {
      validate = false
    }

    // Without a default, optBoolean gives false when RefreshScreen is absent.
    refreshScreen = json.optBoolean("RefreshScreen")
  }

  override suspend fun execute(context: Context, actionsContext: ActionsDelegate, appContext: ViewModel, actionQueue: ActionsDelegate.ActionQueue): Boolean {
    return actionsContext.executeSetDataAction(context, this, appContext, actionQueue)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false

    other as SetDataAction

    if (validate != other.validate) return false
    if (refreshScreen != other.refreshScreen) return false
    if (dataType != other.dataType) return false
    if (field != other.field) return false
    if (value != other.value) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (field?.hashCode() ?: 0)
    result = 31 * result + (value?.hashCode() ?: 0)
    result = 31 * result + (dataType?.hashCode() ?: 0)
    // Booleans are folded in as 1 or 0 so that they fit the multiply-by-31 chain.
    result = 31 * result + (if (validate) 1 else 0)
    result = 31 * result + (if (refreshScreen) 1 else 0)
    return result
  }
}
