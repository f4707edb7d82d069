/*
 * Reads display settings for a social feature from JSON and builds a SocialField view from itself.
 * The display mode is parsed from an index and falls back to Compact. Both show settings are kept
 * as raw strings rather than booleans.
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
import com.prilavik.one.views.SocialField
import org.json.JSONObject

/** Control for the Social feature. */
class SocialControl(json: JSONObject, apiVersion: Int, control: BaseComponent<*>?) : BaseComponent<SocialField>(json, apiVersion, control) {

  enum class DisplayMode {
    Compact,
    Full;

    companion object {
      /**
       * 0 gives Compact and 1 gives Full. A larger index is logged and falls back to Compact.
       */
      fun fromIndex(index: Int): DisplayMode {
        return if (index < values().size) {
          values()[index]
        } else {
          AppLogger.logEvent("Unrecognized value for DisplayMode. Needs to be smaller than ${values().size}. Actual value was: $index")
          Compact
        }
      }
    }
  }

  val displayMode: DisplayMode
  val showLikes: String
  val showComments: String

  init {
    json.optString("SocialId")
    // The explicit default of 0 makes a missing DisplayMode parse as Compact.
    displayMode = DisplayMode.fromIndex(json.optInt("DisplayMode", 0))
    // optString never returns null, so showLikes and showComments are non-null even when their
    // keys are absent.
    showLikes = json.optString("ShowLikes")
    showComments = json.optString("ShowComments")
  }

  override fun createView(
    context: Context,
    cloudApplication: CloudApplication,
    appContext: ViewModel?,
    container: FullScreenWebControl,
    actionsContext: ActionExecutor,
    metricsId: MetricsId
  ): SocialField {
    return SocialField(context, cloudApplication, this, appContext, metricsId)
  }
}
