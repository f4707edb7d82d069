/*
 * Prepares the text shown when a tracker is completed: a reward line, a title, an optional
 * subtitle and action text, plus the card looked up by tracker id. The reward and the message may
 * each be null, and each text falls back to a default or an empty string. The visibility flags for
 * the subtitle and action text are set only as a side effect of reading those properties.
 */
package com.prilavik.one.trackers.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.app.Card
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.mytemobile.R
import com.prilavik.one.surveys.models.CustomMessage
import com.prilavik.one.trackers.models.Reward
import com.prilavik.one.trackers.models.RewardType
import kotlin.random.Random

class RewardCompletedViewModel(
        private val app: Application,
        private val trackerId: Long,
        private val reward: Reward?,
        private val message: CustomMessage?
) : AndroidViewModel(app) {

    class Factory(
            private val app: Application,
            private val trackerId: Long,
            private val reward: Reward?,
            private val message: CustomMessage?
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds a RewardCompletedViewModel, with an unchecked cast
         * to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RewardCompletedViewModel(
                    app, trackerId, reward, message
            ) as T
        }
    }

    val display: Card? = CardRepository.getCard(trackerId)

    /**
     * For incentive points, "25" yields the plural points string for 25, while "0" or non-numeric
     * text yields null and so no reward line. Other reward types join the value and unit, then
     * trim the result.
     */
    val completedText = this.reward?.let { reward ->
        val value = if (reward.type == RewardType.IncentivePoints) {
            reward.value.toIntOrNull()?.let { value ->
                if (value > 0) {
                    app.resources.getQuantityString(R.plurals.tracker__completed_points, value, value)
                } else {
                    null
                }
            }
        } else {
            "${reward.value} ${reward.unit}".trim()
        }

        value?.let { app.getString(R.string.tracker__completed_rewards_earned, it) }
    }

    val subTitleVisible = MutableLiveData(false)
    val subTitle: String
        get() = message?.subTitle?.also {
            subTitleVisible.value = true
        } ?: ""
    // Without a custom title, one of the generic messages is picked at random
    val title: String
        get() = message?.title
                ?: when (Random.nextInt(3)) {
                    1 -> app.getString(R.string.tracker__completed_message2)
                    2 -> app.getString(R.string.tracker__completed_message3)
                    else -> app.getString(R.string.tracker__completed_message1)
                }
    val actionTextVisible = MutableLiveData(false)
    val actionText: String
        get() = message?.actionText?.also {
            actionTextVisible.value = true
        } ?: ""

    /**
     * Computed once at construction, unlike the LiveData visibility flags above.
     */
    val completedTextVisible = !completedText.isNullOrBlank()

}
