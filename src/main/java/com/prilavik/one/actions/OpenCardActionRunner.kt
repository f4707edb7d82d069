/*
 * Opens a card either in CardDetailActivity or in PushActivity, depending on the target screen.
 * The card id is resolved from its binding and parsed as a Long. A missing or non-numeric id shows
 * a "card not available" toast and returns false.
 */
package com.prilavik.one.actions

import android.content.Context
import android.content.Intent
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.app.ViewModel
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.controls.OpenCardActionData
import com.prilavik.one.utils.TargetScreen
import com.prilavik.one.utils.showToast
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenCardActionRunner(private val viewModel: ViewModel, private val openCardData: OpenCardActionData, private val context: Context) {

    suspend operator fun invoke(): Boolean {
        val cardId = viewModel.resolveBindings(openCardData.cardId)?.toLongOrNull()
        // A null target screen is treated as index 0.
        val screen = TargetScreen.fromIndex(openCardData.targetScreen?.toInt() ?: 0)

        if (cardId != null ) {
            // Only DetailsScreen selects CardDetailActivity; every other screen falls back to
            // PushActivity.
            val intent = Intent(context, if (screen == TargetScreen.DetailsScreen) CardDetailActivity::class.java else PushActivity::class.java)
            // Appending Math.random to the id gives each launch a distinct action string, so two
            // intents for the same card never compare equal. For example, card 42 becomes
            // something like "420.5731".
            intent.action = cardId.toString() + Math.random()
            intent.putExtra("com.prilavik.one.Card.EXTRA_CARD_DEFINITION_ID", viewModel.appName)
            intent.putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", cardId)
            context.startActivity(intent)
            return true
        } else {
            withContext(Dispatchers.Main) {
                context.showToast(R.string.toast_card_not_available_anymore)
            }
            return false
        }
    }

}
