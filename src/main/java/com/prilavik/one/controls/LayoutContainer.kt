/*
 * Models a grid layout as a list of LayoutRow children read from the "Rows" array, and renders it
 * as a ColumnFieldLayout. The nested Footer subclass reuses that parsing but passes the
 * "FooterRowControl" type hint so its rows become footer rows, and it draws a FooterLayout
 * instead. Footer.fromJson first rewrites a flat "Buttons" list into the Rows/Cells/Controls shape
 * the constructors expect.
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
import com.prilavik.one.views.ColumnFieldLayout
import com.prilavik.one.views.FooterLayout
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class LayoutContainer(json: JSONObject, index: Int, parent: BaseComponent<*>?) : BaseComponent<ColumnFieldLayout>(json, index, parent) {

    class Footer(json: JSONObject, index: Int, parent: BaseComponent<*>?) : LayoutContainer(json, index, parent) {

        companion object {
            /**
             * Returns null when there are no buttons or when building the JSON throws; the Footer
             * is created with no parent.
             */
            fun fromJson(json: JSONObject, index: Int): Footer? {
                try {
                    buildJson(json, index)?.let {
                        return Footer(it, index, null)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return null
            }

            /**
             * Wraps every button object in its own cell of a single row, so {"Buttons":[A,B]}
             * becomes Rows[{Cells[{Controls[A]},{Controls[B]}]}] with the type entries added.
             */
            private fun buildJson(obj: JSONObject, index: Int): JSONObject? {
                val buttonArray = obj.optJSONArray("Buttons")

                if (buttonArray == null || buttonArray.length() == 0)
                    return null

                val footerControlJson = JSONObject()
                // An index below 4 writes the "VisibleBinding" and "TypeInfo" keys, otherwise
                // "Visible" and "Type"; visibility defaults to true when "Visible" is missing.
                footerControlJson.put(if (index < 4) "VisibleBinding" else "Visible", obj.optBoolean("Visible", true))
                footerControlJson.put(if (index < 4) "TypeInfo" else "Type", "FooterControl")

                //Add rows array
                val rowsArray = JSONArray()
                footerControlJson.put("Rows", rowsArray)

                //Add FooterRowJson
                val rowJson = JSONObject()
                rowsArray.put(rowJson)
                rowJson.put(if (index < 4) "TypeInfo" else "Type", "FooterRowControl")

                //Add cells arrayjson
                val cellsArray = JSONArray()
                rowJson.put("Cells", cellsArray)

                buttonArray?.let {
                    for (i in 0 until it.length()) {
                        // Entries that are not JSON objects are skipped, so they produce no cell.
                        it.optJSONObject(i)?.let { buttonJson ->
                            val cellJson = JSONObject()
                            cellJson.put(if (index < 4) "TypeInfo" else "Type", "FooterCellControl")
                            val controlsArray = JSONArray()
                            controlsArray.put(buttonJson)
                            cellJson.put("Controls", controlsArray)
                            cellsArray.put(cellJson)
                        }
                    }
                }
                return footerControlJson
            }
        }

        override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): FooterLayout {
            return FooterLayout(context, cloudApplication, this, metricsId, container, actionsContext)
        }
    }

    // Properties
    val rows: List<LayoutRow>

    init {
        // A missing "Rows" key, or any element that is not an object, logs the error and empties
        // the whole list, while parsed controls that are not LayoutRow are just dropped.
        this.rows = try {
            val i = json.getJSONArray("Rows")
            List(i.length()) {
                // The `this is Footer` check sees the runtime class even in this base init, which
                // is how a Footer's rows get the footer row hint.
                ControlFactory.createFromJson(i.getJSONObject(it), index, this, if (this is Footer) "FooterRowControl" else null) as? LayoutRow
            }.filterNotNull()
        } catch (e: JSONException) {
            val message = "There was an error parsing LayoutContainer data. JSON: $json"
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, message)
            AppLogger.logInfo(message, e)
            emptyList()
        }
    }

    /**
     * Equal only for the same runtime class, equal parent state and equal rows in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as LayoutContainer
        return rows == other.rows
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + rows.hashCode()
        return result
    }

    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): ColumnFieldLayout {
        return ColumnFieldLayout(context, cloudApplication, this, viewModel, metricsId, container, actionsContext)
    }
}
