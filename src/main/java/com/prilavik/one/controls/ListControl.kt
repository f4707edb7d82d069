/*
 * Builds a list control from JSON: optional empty-state text, an optional selected item, and child
 * components parsed from a template array. It then becomes an AppListField view, which also
 * receives the container and the action executor. Each child is created through ControlFactory
 * with this list as its parent, so children are built while the list itself is still being
 * constructed. A malformed template is logged to both telemetry and the app log, and the list is
 * left with no items instead of construction failing.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.AppListField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONException
import org.json.JSONObject

/** Contains a list of items */
open class ListControl(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : DataSourceField<AppListField>(json, apiVersion, control) {

  val emptyText: String?
  val items: List<BaseComponent<*>>
  val selectedItem: String?

  init {
    emptyText = if (json.isNull("EmptyText")) null else json.getString("EmptyText")
    selectedItem = if (json.isNull("SelectedItem")) null else json.getString("SelectedItem")

    // The template key depends on the API version: below 4 it is DataTemplate, and from 4 on it is
    // Template. A missing array gives an empty items list.
    val jsonArray = json.optJSONArray(if (apiVersion < 4) "DataTemplate" else "Template")
    items = if (jsonArray != null) {
      try {
        val capacity = jsonArray.length()
        val destination = ArrayList<BaseComponent<*>>(capacity)

        for (n in 0 until capacity) {
          val itemJson = jsonArray.getJSONObject(n)
          // createChild may return null, and such entries are dropped, so items can be shorter
          // than the JSON array.
          val child = ControlFactory.createChild(itemJson, apiVersion, this)
          if (child != null) destination.add(child)
        }

        destination.toList()
      } catch (ex: JSONException) {
        val msg = "There was an error parsing List data. JSON: %s".format(json.toString())
        InsightsLogger.logError(ErrorType.DATA_CONTRACT, ex, msg)
        AppLogger.logInfo(msg, ex)
        emptyList()
      }

    } else {
      emptyList()
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false

    other as ListControl

    if (emptyText != other.emptyText) return false
    if (selectedItem != other.selectedItem) return false
    // Item lists are compared element by element, so child order affects equality.
    if (items != other.items) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + items.hashCode()
    result = 31 * result + (emptyText?.hashCode() ?: 0)
    result = 31 * result + (selectedItem?.hashCode() ?: 0)
    return result
  }

  override fun createView(
    context: Context,
    cloudApplication: CloudApplication,
    appContext: ViewModel?,
    container: FullScreenWebControl,
    actionsContext: ActionExecutor,
    metricsId: MetricsId
  ): AppListField {
    return AppListField(context, this, cloudApplication, metricsId, container, actionsContext)
  }

}
