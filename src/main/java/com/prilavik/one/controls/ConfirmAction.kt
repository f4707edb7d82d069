/*
 * Models an action that carries the optional texts of a confirmation prompt and the name of a
 * cancel action, all read from JSON. Running it hands the component to the delegate's request
 * path. wrap() makes a second NamedAction that forwards id, visibility, binding, title, enabled
 * and lock state to this instance but reports cancelActionName as its action name. equals and
 * hashCode cover the six strings on top of NamedAction's fields, and a wrapper's equality follows
 * the action it wraps.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import org.json.JSONObject

class ConfirmAction(
    json: JSONObject,
    index: Int,
    parent: BaseComponent<*>?
) :
    NamedAction(json, index, parent) {

  override suspend fun execute(
      context: Context,
      actionsDelegate: ActionsDelegate,
      viewModel: ViewModel,
      actionQueue: ActionsDelegate.ActionQueue
  ): Boolean {
    return actionsDelegate.executeRequestAction(context, this@ConfirmAction, viewModel, actionQueue)
  }

  /**
   * Each text uses isNull, which is true both for a missing key and for an explicit JSON null, so
   * either leaves the field null; any other value goes through getString.
   */
  val alertCancelTitle: String? =
      if (json.isNull("AlertCancelTitle")) null else json.getString("AlertCancelTitle")
  val alertContinueTitle: String? =
      if (json.isNull("AlertContinueTitle")) null else json.getString("AlertContinueTitle")
  val commentText: String? =
      if (json.isNull("CommentText")) null else json.getString("CommentText")
  val confirmTitle: String? =
      if (json.isNull("ConfirmTitle")) null else json.getString("ConfirmTitle")
  val confirmMessage: String? =
      if (json.isNull("ConfirmMessage")) null else json.getString("ConfirmMessage")
  val cancelActionName: String? =
      if (json.isNull("CancelActionName")) null else json.getString("CancelActionName")
  /**
   * Each call returns a new wrapper, but wrappers of equal actions compare equal and hash alike,
   * so they can stand in for one another in sets and maps.
   */
  fun wrap(): NamedAction {
    return ConfirmActionWrapper(this)
  }

  // Separate action instance that reads and writes all state through the wrapped action.
  private class ConfirmActionWrapper(private val wrappedAction: ConfirmAction) :
    NamedAction(wrappedAction.parent) {

    /**
     * Two wrappers are equal when their wrapped actions are equal by ConfirmAction.equals, not
     * only when they wrap the same instance.
     */
    override fun equals(o: Any?): Boolean {
      if (this === o) return true
      if (o == null || javaClass != o.javaClass) return false
      val that = o as ConfirmActionWrapper
      return wrappedAction == that.wrappedAction
    }

    override fun hashCode(): Int {
      return wrappedAction.hashCode()
    }

    override val componentId: String?
      get() = wrappedAction.componentId

    override val visibility: String?
      get() = wrappedAction.visibility

    override fun getDataBinding(): ImageControl? {
      return wrappedAction.getDataBinding()
    }

    override fun getTitle(): String? {
      return wrappedAction.getTitle()
    }

    override fun isEnabled(): Boolean {
      return wrappedAction.isEnabled()
    }

    /**
     * Writes go to the wrapped action, so enabling or locking through the wrapper changes the
     * original too.
     */
    override fun setEnabled(enabled: Boolean) {
      wrappedAction.setEnabled(enabled)
    }

    override fun isEffectivelyLocked(): Boolean {
      return wrappedAction.isEffectivelyLocked()
    }

    override fun setLocked(locked: Boolean) {
      wrappedAction.setLocked(locked)
    }

    // The wrapper invokes the wrapped action's cancel action.
    override val actionName: String?
      get() = wrappedAction.cancelActionName
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    if (!super.equals(o)) return false
    // The class check above already rules out null, so the first !! cannot throw and smart-casts
    // that for the later comparisons.
    val that = o as ConfirmAction?
    if (if (alertCancelTitle != null) alertCancelTitle != that!!.alertCancelTitle
        else that!!.alertCancelTitle != null)
        return false
    if (if (alertContinueTitle != null) alertContinueTitle != that.alertContinueTitle
        else that.alertContinueTitle != null)
        return false
    if (if (commentText != null) commentText != that.commentText
        else that.commentText != null)
        return false
    if (if (confirmTitle != null) confirmTitle != that.confirmTitle
        else that.confirmTitle != null)
        return false
    if (if (confirmMessage != null) confirmMessage != that.confirmMessage
        else that.confirmMessage != null)
        return false
    return if (cancelActionName != null) cancelActionName == that.cancelActionName
    else that.cancelActionName == null
  }

  /**
   * Combines the same six fields that equals compares, so equal actions hash alike; for example,
   * if only cancelActionName is set, the result is 31^6 times super.hashCode() plus that name's
   * hash, since each null field adds 0.
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (alertCancelTitle?.hashCode() ?: 0)
    result = 31 * result + (alertContinueTitle?.hashCode() ?: 0)
    result = 31 * result + (commentText?.hashCode() ?: 0)
    result = 31 * result + (confirmTitle?.hashCode() ?: 0)
    result = 31 * result + (confirmMessage?.hashCode() ?: 0)
    result = 31 * result + (cancelActionName?.hashCode() ?: 0)
    return result
  }
}
