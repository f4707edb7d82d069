/*
 * Models a photo picker button read from JSON: label, picture, extension, image size, preset
 * style, alignment and an enabled value kept as a string. Several keys depend on index, as the
 * comments below note. createView builds an AppButtonField that receives the component together
 * with the container and actions context. equals and hashCode both cover extension, label,
 * picture, imageSize, alignment and enabled on top of BaseComponent's fields, so equal components
 * hash alike.
 */
package com.prilavik.one.controls

import com.prilavik.one.logging.AppLogger
import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.metrics.Metrics.MetricsId
import com.prilavik.one.views.AppButtonField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

class PhotoSelectAction(json: JSONObject, index: Int, parent: BaseComponent<*>?):
    BaseComponent<AppButtonField>(json, index, parent) {

  private val extension = if (json.isNull("Extension")) null else json.getString("Extension")

  // Falls back to "Text" when no "Label" is set.
  val label = if (json.isNull("Label")) if (json.isNull("Text")) null else json.getString("Text")
              else json.getString("Label")

  // Below index 4 the keys "Picture" and "Size" are used instead of "PhotoValue" and "ImageSize".
  val picture =
      if (json.isNull(if (index < 4) "Picture" else "PhotoValue")) null
      else json.getString(if (index < 4) "Picture" else "PhotoValue")

  /**
   * optInt gives 0 for a missing size key, which maps to Small; an out-of-range number maps to
   * Original.
   */
  private val imageSize = ImageSize.fromValue(json.optInt(if (index < 4) "Size" else "ImageSize"))

  val presetStyle = FieldComponent.PresetStyle.fromValue(json.optInt("PresetStyle"))

  /**
   * The default of 1 is used when "Alignment" is absent or not a number, unlike the other numeric
   * keys here, which default to 0.
   */
  val alignment = Alignment.fromValue(json.optInt("Alignment", 1))

  /**
   * Kept as the raw string, or null when absent; it is not parsed into a Boolean here.
   */
  val enabled = if (json.isNull("Enabled")) null else json.getString("Enabled")

  override fun createView(
      context: Context,
      cloudApplication: CloudApplication,
      viewModel: ViewModel?,
      container: FullScreenWebControl,
      actionsContext: ActionExecutor,
      metricsId: MetricsId
  ): AppButtonField {
    return AppButtonField(context, cloudApplication, this, viewModel, metricsId, container, actionsContext)
  }

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false
    if (!super.equals(o)) return false
    val that = o as PhotoSelectAction?
    return if (imageSize !== that!!.imageSize) false
            else if (if (extension != null) extension != that.extension else that.extension != null) false
            else if (if (label != null) label != that.label else that.label != null) false
            else if (if (picture != null) picture != that.picture else that.picture != null) false
            else if (alignment != that.alignment) false
            else if (if (enabled != null) enabled != that.enabled else that.enabled != null) false
            else true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + (extension?.hashCode() ?: 0)
    result = 31 * result + (label?.hashCode() ?: 0)
    result = 31 * result + (picture?.hashCode() ?: 0)
    result = 31 * result + imageSize.hashCode()
    result = 31 * result + (enabled?.hashCode() ?: 0)
    // The ordinal agrees with equals, which compares alignment by value, since equal enum
    // constants share an ordinal.
    result = 31 * result + alignment.ordinal
    return result
  }

  enum class ImageSize {
    Small, Medium, Large, Original;
    companion object {
      /**
       * Maps by position: 0 Small, 1 Medium, 2 Large, 3 Original; 4 or more is logged and falls
       * back to Original.
       */
      fun fromValue (typeID: Int): ImageSize {
        return if (typeID < values().size)
          values()[typeID]
        else {
          AppLogger.logEvent("Unrecognized value for PhotoSelect.ImageSize. Needs to be smaller than ${values().size}. Actual value was: $typeID")
          Original
        }
      }
    }
  }
}
