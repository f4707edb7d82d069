/*
 * Builds the launch intent for a tapped card and starts it from either a fragment or an activity.
 * createIntent picks a target from the card's "MiniSummaryScreen" navigation target and data type,
 * and falls back to the base starter otherwise. Every intent it returns gets the partner link and
 * card id as extras. startActivityForResult routes through whichever host this builder was created
 * with.
 */
package com.prilavik.one.activities.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.prilavik.one.app.Card
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.surveys.view.ui.SurveyActivity
import com.prilavik.one.trackers.models.OneDataType
import com.prilavik.one.trackers.models.PartnerContent
import com.prilavik.one.trackers.view.ui.TrackerActivity
import com.prilavik.one.trackers.view.ui.TrackerWebActivity

class CardIntentBuilder(private val fragment: Fragment?) : BaseSummaryCard.CardStarter() {
  private var activity: Activity? = null

  /**
   * Leaves fragment null, so results are routed through the activity instead.
   */
  constructor(activity: Activity) : this(null) {
    this.activity = activity
  }

  override fun createIntent(context: Context, card: Card): Intent {
    val definition = card.definition
    val onedata = card.oneData
    // Read before branching so that every branch, including the base fallback, carries the same
    // partner link extra, which may be null.
    val partnerUri = onedata?.content?.partnerLink

    return when (definition.getScreen("MiniSummaryScreen")?.navigationTarget) {
      "**Tracker" -> {
        val dataType = onedata?.type
        if (onedata == null || dataType == null) {
          super.createIntent(context, card)
        } else {
          when (dataType) {
            OneDataType.OneTimeEvent, OneDataType.YesNoDaily, OneDataType.AddAllNumbers -> {
              val trackerContent = onedata.content.partnerContent as? PartnerContent.TrackerContent
              // The web screen is used only when all three hold. For example, a tracker with a
              // join link still opens TrackerActivity.
              if (onedata.shouldStartWebDirectly &&
                  trackerContent != null &&
                  trackerContent.joinActivityLink == null) {
                Intent(context, TrackerWebActivity::class.java).apply {
                  putExtra("com.prilavik.one.extras.TRACKER_WEB_TITLE", trackerContent.buttonText)
                  putExtra("com.prilavik.one.extras.TRACKER_WEB_URI", trackerContent.targetUrl)
                }
              } else {
                Intent(context, TrackerActivity::class.java)
              }
            }
            else -> super.createIntent(context, card)
          }
        }
      }
      "**ListeningTools" -> {
        val dataType = onedata?.type
        // Here a missing data type falls back, whereas the tracker branch also checks onedata
        // itself.
        if (dataType == null) {
          super.createIntent(context, card)
        } else {
          when (dataType) {
            OneDataType.OneTimeEvent,
            OneDataType.YesNoDaily,
            OneDataType.AddAllNumbers -> Intent(context, SurveyActivity::class.java)
            else -> super.createIntent(context, card)
          }
        }
      }
      else -> super.createIntent(context, card)
    }.apply {
      // Applied after the when, so it is added whichever branch produced the intent.
      putExtra("com.prilavik.one.PARTNER_URI", partnerUri)
      putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", card.cardId)
    }
  }

  override fun startActivityForResult(intent: Intent, requestCode: Int) {
    // The fragment takes precedence. If the primary constructor is given null, neither host exists
    // and the call does nothing.
    if (fragment != null) {
      fragment.startActivityForResult(intent, requestCode)
    } else {
      activity?.startActivityForResult(intent, requestCode)
    }
  }
}
