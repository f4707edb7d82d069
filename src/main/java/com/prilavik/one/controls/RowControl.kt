/*
 * Describes a layout row parsed from JSON: vertical alignment, spacer flag, ratio and child
 * controls. It builds a RowFieldLayout, or a footer button element in the CellRowControl subclass.
 * While children are created, it records whether any of them is one of a fixed set of flexible
 * control types. The weight is not stored but derived on each read from the parent LayoutRow's
 * distribution, and equality and hash use that derived weight rather than the raw ratio.
 */
package com.prilavik.one.controls

import android.content.Context
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.controls.LayoutRow.Distribution
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.ColumnFieldLayout.RowFieldLayout
import com.prilavik.one.views.FooterLayout.FooterButtonElement
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONException
import org.json.JSONObject

open class RowControl(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : BaseComponent<RowFieldLayout>(json, apiVersion, control) {

  enum class VerticalAlignment {
    Top,
    Center,
    Bottom;

    companion object {
      fun fromIndex(index: Int): VerticalAlignment {
        return if (index < values().size) {
          values()[index]
        } else {
          AppLogger.logEvent("Unrecognized value for Cell.VerticalAlignment. Needs to be smaller than ${values().size}. Actual value was: $index")
          Top
        }
      }
    }
  }

  companion object {
    // Control types whose presence marks the row as containing a flexible control
    private val flexibleControlTypes = arrayOf(
        AudioComponent::class,
        ImageTextField::class,
        SelectableTextControl::class,
        TextBoxControl::class,
        VideoField::class,
        WebComponent::class
    )
  }

  val verticalAlignment: VerticalAlignment
  val spacer: Boolean
  private val ratio: Int
  val controls: List<BaseComponent<*>?>

  /**
   * Declared before the init block so that it is set to false before the children are parsed. If
   * it were declared after init, its initializer would run later and reset any true found during
   * parsing.
   */
  private var containsFlexible = false

  val hasFlexibleControl get() = containsFlexible

  init {
    // optInt reads a missing key as 0, so a row without VerticalAlignment is Top. Indexes 1 and 2
    // give Center and Bottom, and 3 or more is logged and falls back to Top.
    verticalAlignment = VerticalAlignment.fromIndex(json.optInt("VerticalAlignment"))
    // A missing IsSpacer means false, and a missing Ratio means 1.
    spacer = json.optBoolean("IsSpacer", false)
    ratio = json.optInt("Ratio", 1)

    controls = try {
      // getJSONArray throws when Controls is missing or is not an array. That lands in the catch
      // below and leaves controls empty.
      val jsonArray = json.getJSONArray("Controls")
      val capacity = jsonArray.length()
      val destination = ArrayList<BaseComponent<*>?>(capacity)

      for (n in 0 until capacity) {
        val componentJson = jsonArray.getJSONObject(n)
        val child = ControlFactory.createChild(componentJson, apiVersion, this)
        if (child != null) {
          // Matches the exact runtime class, so a subclass of a listed type does not mark the row
          // as flexible.
          if (flexibleControlTypes.contains(child::class)) {
            containsFlexible = true
          }
        }
        // Null children are kept here, unlike in ListControl, so controls keeps one entry per JSON
        // element and its indexes line up with the array.
        destination.add(child)
      }

      destination.toList()
    } catch (ex: JSONException) {
      val msg = "There was an error parsing LayoutRow data. JSON: %s".format(json.toString())
      InsightsLogger.logError(ErrorType.DATA_CONTRACT, ex, msg)
      AppLogger.logInfo(msg, ex)
      emptyList()
    }
  }

  val weight: Int
    get() {
      // With a Flexible parent, a spacer weighs 1 and any other row weighs 0. Under any other
      // distribution, or with no LayoutRow parent, the weight is the ratio; for example, Ratio 2
      // gives 2.
      return when ((parent as? LayoutRow)?.distribution) {
        Distribution.Flexible -> if (spacer) 1 else 0
        else -> ratio
      }
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false

    other as RowControl

    // Weight depends on the parent, so two rows parsed from identical JSON compare unequal when
    // their parents' distributions differ.
    if (weight != other.weight) return false
    if (verticalAlignment != other.verticalAlignment) return false
    if (controls != other.controls) return false
    if (spacer != other.spacer) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + controls.hashCode()
    result = 31 * result + verticalAlignment.hashCode()
    result = 31 * result + weight
    result = 31 * result + spacer.hashCode()
    return result
  }

  override fun createView(
    context: Context,
    cloudApplication: CloudApplication,
    appContext: ViewModel?,
    container: FullScreenWebControl,
    actionsContext: ActionExecutor,
    metricsId: MetricsId
  ): RowFieldLayout {
    return RowFieldLayout(context, cloudApplication, this, appContext, metricsId, container, actionsContext)
  }

  /**
   * Parses exactly like RowControl; only the view differs. It is a footer button element, which
   * receives the container but not appContext.
   */
  internal class CellRowControl : RowControl {
    constructor(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : super(
        json,
        apiVersion,
        control
    )

    override fun createView(
      context: Context,
      cloudApplication: CloudApplication,
      appContext: ViewModel?,
      container: FullScreenWebControl,
      actionsContext: ActionExecutor,
      metricsId: MetricsId
    ): RowFieldLayout {
      return FooterButtonElement(context, cloudApplication, this, container, metricsId, actionsContext)
    }
  }
}
