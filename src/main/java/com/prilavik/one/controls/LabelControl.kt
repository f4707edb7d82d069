/*
 * Reads a label's alignment, format, label, style and text from JSON once, at construction, and
 * keeps them as read-only values. It then builds a LabelField2 view from itself. BBCode rendering
 * can be turned on by either the Format index or the Style name, and isBBCode combines the two.
 * Equality and hash cover all five parsed values on top of the base component's.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.LabelField2
import org.json.JSONObject

internal class LabelControl(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : BaseComponent<LabelField2>(json, apiVersion, control) {

  enum class LabelFormat {
    /** The label is displayed with normal text. */
    Normal,
    /** The label supports Bulletin Board Codes (BBCode) tags. */
    BBCode;

    companion object {
      /**
       * Maps the ordinal sent in JSON to a constant: 0 gives Normal and 1 gives BBCode. An index
       * of 2 or more is logged and falls back to Normal.
       */
      fun fromIndex(index: Int): LabelFormat {
        return if (index < values().size) {
          values()[index]
        } else {
          AppLogger.logEvent("Unrecognized value for Label.Format. Needs to be smaller than ${values().size}. Actual value was: $index")
          Normal
        }
      }
    }
  }

  val alignment: Alignment
  private val format: LabelFormat
  val label: String?
  val style: TextStyle
  val text: String?

  init {
    // optInt yields 0 for a missing key, so a label without Format is treated as Normal.
    alignment = Alignment.fromValue(json.optInt("Alignment"))
    format = LabelFormat.fromIndex(json.optInt("Format"))

    // isNull is true both for a missing key and for an explicit JSON null, so either case leaves
    // the value null and getString runs only when a value is present.
    label = if (json.isNull("Label")) null else json.getString("Label")
    // Unlike Alignment and Format, Style is looked up by name, and a null name is passed through
    // to fromString.
    style = TextStyle.fromString(if (json.isNull("Style")) null else json.getString("Style"))

    text = if (json.isNull("Text")) null else json.getString("Text")
  }

  override fun createView(
    context: Context,
    cloudApplication: CloudApplication,
    appContext: ViewModel?,
    container: FullScreenWebControl,
    actionsContext: ActionExecutor,
    metricsId: MetricsId
  ): LabelField2 {
    return LabelField2(context, cloudApplication, this, appContext, metricsId)
  }

  /**
   * Returns true when either source asks for BBCode. For example, format Normal with style BBCode
   * still returns true.
   */
  fun isBBCode(): Boolean {
    return this.format == LabelFormat.BBCode || this.style == TextStyle.BBCode
  }

  /**
   * Compares the same five fields that hashCode mixes in, so labels that are equal also hash
   * alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (!super.equals(other)) return false

    other as LabelControl

    if (alignment != other.alignment) return false
    if (format != other.format) return false
    if (style != other.style) return false
    if (label != other.label) return false
    if (text != other.text) return false

    return true
  }

  /**
   * Uses the usual multiply-by-31 chain, with 0 standing in for a null label or text.
   */
  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + alignment.hashCode()
    result = 31 * result + format.hashCode()
    result = 31 * result + (label?.hashCode() ?: 0)
    result = 31 * result + style.hashCode()
    result = 31 * result + (text?.hashCode() ?: 0)
    return result
  }
}
