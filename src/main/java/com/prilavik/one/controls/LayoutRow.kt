/*
 * Models one row of a layout: reads a distribution mode and the "Cells" array into RowControl
 * children, then sums their weights for proportional sizing in a WeightedRowFieldLayout. The
 * FooterRow subclass passes the "FooterCellControl" hint when creating cells and draws a footer
 * row view instead.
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
import org.json.JSONException
import org.json.JSONObject

open class LayoutRow(json: JSONObject, index: Int, parent: BaseComponent<*>?) : BaseComponent<ColumnFieldLayout.WeightedRowFieldLayout>(json, index, parent) {
    enum class Distribution {
        Fixed, Flexible;

        companion object {
            /**
             * Maps the value to an enum by ordinal: 0 gives Fixed, 1 gives Flexible, and 2 or more
             * logs an event and falls back to Fixed.
             */
            fun fromValue(value: Int): Distribution {
                return if (value < values().size) {
                    values()[value]
                } else {
                    AppLogger.logEvent("Unrecognized value for Row.DistributionMode. Needs to be smaller than ${values().size}. Actual value was: $value")
                    Fixed
                }
            }
        }
    }

    class FooterRow(json: JSONObject, index: Int, parent: BaseComponent<*>?) : LayoutRow(json, index, parent) {
        /**
         * Unlike the base view, the footer row view is built without the view model.
         */
        override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): ColumnFieldLayout.WeightedRowFieldLayout {
            return FooterLayout.FooterElementRow(context, cloudApplication, this, metricsId, container, actionsContext)
        }
    }

    // Properties
    val distribution: Distribution
    val cells: List<RowControl>
    var weight: Int
        private set

    init {
        // A missing "Distribution" key reads as 0, which maps to Fixed.
        this.distribution = Distribution.fromValue(json.optInt("Distribution", 0))
        // A missing "Cells" key or a non-object element logs the error and leaves the row with no
        // cells; parsed controls that are not RowControl are dropped.
        this.cells = try {
            val i = json.getJSONArray("Cells")
            List(i.length()) {
                // The runtime-class check gives the cells of a FooterRow the footer cell hint,
                // even though this runs in the base init.
                ControlFactory.createFromJson(i.getJSONObject(it), index, this, if (this is FooterRow) "FooterCellControl" else null) as? RowControl
            }.filterNotNull()
        } catch (e: JSONException) {
            val message = String.format("There was an error parsing LayoutRow data. JSON: %s", json.toString())
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, e, message)
            AppLogger.logInfo(message, e)
            emptyList()
        }
        // Must run after cells is set; cells weighted 1, 2 and 1 give 4, and an empty row gives 0.
        this.weight = cells.sumBy { it.weight }
    }

    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): ColumnFieldLayout.WeightedRowFieldLayout {
        return ColumnFieldLayout.WeightedRowFieldLayout(context, cloudApplication, this, viewModel, metricsId, container, actionsContext)
    }

    /**
     * Compares weight, cells in order, and distribution after the class and parent checks.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as LayoutRow

        if (weight != other.weight) return false
        if (cells != other.cells) return false
        if (distribution != other.distribution) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + weight
        result = 31 * result + cells.hashCode()
        result = 31 * result + distribution.hashCode()
        return result
    }
}
