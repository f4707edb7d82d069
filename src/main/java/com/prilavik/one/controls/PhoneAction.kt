/*
 * Models a phone control holding a phone number and, at index 4 or higher, a PhoneActionType of
 * Call, Message or Both. Running it hands the component to the delegate's switch path, and
 * createView wraps it in a PhoneField together with the actions context. equals and hashCode add
 * actionType and phoneNumber to the inherited fields.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.PhoneField
import org.json.JSONObject

class PhoneAction(json: JSONObject, index: Int, parent: BaseComponent<*>?) :
    ActionAwareField<PhoneField>(json, index, parent) {

  override suspend fun execute(
      context: Context,
      actionsDelegate: ActionsDelegate,
      viewModel: ViewModel,
      actionQueue: ActionsDelegate.ActionQueue
  ): Boolean {
    return actionsDelegate.executeSwitchAction(context, this@PhoneAction, viewModel)
  }

  // "ActionType" is only read when the index is 4 or higher.
  private val actionType =
      if (index >= 4) PhoneActionType.fromValue(json.optInt("ActionType")) else null
  val phoneNumber =
      if (json.isNull("PhoneNumber")) null
      else
          json.getString("PhoneNumber")

  override fun createView(
      context: Context,
      cloudApplication: CloudApplication,
      viewModel: ViewModel?,
      container: FullScreenWebControl,
      actionsContext: ActionExecutor,
      metricsId: MetricsId
  ): PhoneField {
    return PhoneField(
      context,
      cloudApplication,
      this,
      viewModel,
      metricsId = metricsId,
      actionsContext = actionsContext
    )
  }

  /**
   * When both actions were built below index 4, actionType is null on both sides, so only
   * phoneNumber and the inherited fields decide; enums are compared by identity.
   */
  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    if (!super.equals(o)) return false
    val that = o as PhoneAction?
    return if (actionType !== that!!.actionType) false
            else if (phoneNumber != null) phoneNumber == that.phoneNumber else that.phoneNumber == null
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (actionType?.hashCode() ?: 0)
    result = 31 * result + (phoneNumber?.hashCode() ?: 0)
    return result
  }

  enum class PhoneActionType {
    Call,
    Message,
    Both;

    companion object {
      /**
       * Maps by position: a missing "ActionType" reads as 0 through optInt and gives Call, 2 gives
       * Both, and 3 or more is logged and also gives Call.
       */
      fun fromValue(typeId: Int): PhoneActionType {
        return if (typeId < values().size) {
          values()[typeId]
        } else {
          AppLogger.logEvent("Unrecognized value for Phone.ActionType. Needs to be smaller than " + values().size + ". Actual value was: " + typeId)
          Call
        }
      }
    }
  }

}
