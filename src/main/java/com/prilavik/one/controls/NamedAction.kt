/*
 * An image-text element that carries an action name and runs by passing itself to the delegate's
 * invoke routine. The name comes from ActionName in JSON. Subclasses may override actionName, and
 * equality and hash use that overridable value rather than the stored name.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import org.json.JSONObject

open class NamedAction : ImageTextField {
  open val actionName: String? get() = name
  private val name: String?

  protected constructor(control: BaseComponent<*>?) : super(control) {
    name = null
  }

  constructor(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : super(
      json,
      apiVersion,
      control
  ) {
    name = if (json.isNull("ActionName")) null else json.getString("ActionName")
  }

  override suspend fun execute(context: Context, actionsContext: ActionsDelegate, appContext: ViewModel, actionQueue: ActionsDelegate.ActionQueue): Boolean {
    return actionsContext.executeInvokeAction(context, this, appContext, actionQueue)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false

    other as NamedAction

    if (actionName != other.actionName) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (actionName?.hashCode() ?: 0)
    return result
  }
}
