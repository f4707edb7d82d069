/*
 * Derives reward card display state from one OneData value. Most outputs are maps of oneData,
 * while rewardText and actionAvailable are MediatorLiveData that recompute whenever any of their
 * inputs emits. Progress reads the dateRange field only when oneData emits, so dateRange must be
 * set first for weekly entries to count.
 */
package com.prilavik.one.main.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.Recurrence
import com.prilavik.one.trackers.models.RewardType
import kotlin.math.min
import kotlin.math.roundToInt

// Reward card state derived from [oneData]: title, reward text, goal progress and available actions.
class RewardViewModel(private val teamMode: Boolean = false) {

    val oneData = MutableLiveData<OneData>()

    val title: LiveData<String?> = oneData.map { spec -> spec?.content?.title }

    private val incentive: LiveData<Boolean> = oneData.map { spec ->
        spec?.reward?.type == RewardType.IncentivePoints
    }

    val rewardText: LiveData<String?> = MediatorLiveData<String?>().apply {
        // Either source may fire first, so the other's latest value can still be null; rewardText
        // then returns null until incentive emits.
        addSource(oneData) { spec -> value = rewardText(spec, incentive.value) }
        addSource(incentive) { isIncentive -> value = rewardText(oneData.value, isIncentive) }
    }

    val completed: LiveData<Boolean> = oneData.map { spec ->
        computeProgress(spec) >= 100.0
    }

    // Period in which weekly progress entries are counted; progress stays 0 until it is set.
    var dateRange: LongRange? = null

    val actionAvailable: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(incentive) { value = test(it, rewardText.value, completed.value) }
        addSource(rewardText) { value = test(incentive.value, it, completed.value) }
        addSource(completed) { value = test(incentive.value, rewardText.value, it) }
    }

    /**
     * Null inputs count as not ready: the action is off once completed is true, and otherwise
     * needs a non-incentive reward or non-blank reward text.
     */
    private fun test(incentive: Boolean?, rewardText: String?, completed: Boolean?): Boolean {
        return completed != true && (incentive == false || rewardText?.isNotBlank() == true)
    }

    val progressPercent: LiveData<Int> = oneData.map { spec ->
        computeProgressPercent(spec)
    }

    // True in team mode once any progress has accrued.
    val canRedeem = progressPercent.map { teamMode && (it ?: 0) > 0 }

    val featuredImageUrl = oneData.map { it?.content?.featured?.imageUrl }

    // Completion of the activity goal in percent, capped at 100.
    private fun computeProgress(spec: OneData?): Double {
        val range = dateRange ?: return 0.0
        return spec?.activityProgress?.let { ap ->
            val target = ap.activityTarget
            val trackingData = ap.currentProgress.trackingData
            // Weekly progress sums the team values of entries that start inside the range; other
            // recurrences use only the first entry.
            val totalOfPointsAchieved = when (target.recurrence) {
                Recurrence.Weekly -> trackingData?.trackingProgress?.filter {
                    val timeStamp = it.start.time
                    timeStamp in range
                }?.sumOf { it.teamValue }
                else -> trackingData?.trackingProgress?.firstOrNull()?.teamValue
            }
            // Falls back to the single actions when the tracked progress has no positive value.
            val totalOfPointsAchievedAction = totalOfPointsAchieved?.takeIf { it > 0.0 } ?: trackingData?.trackingActionList?.let { actions ->
                when (target.recurrence) {
                    // A weekly action sum of zero becomes null, so progress is 0; non-weekly sums
                    // are kept even when they are zero.
                    Recurrence.Weekly -> actions.filter {
                        val timeStamp = it.activityStartDateUTC.time
                        timeStamp in range
                    }.sumOf { it.value }.takeIf { it > 0.0 }
                    else -> actions.sumOf { it.value }
                }
            }
            // Example: with goal 200, weekly values 30 and 50 give 80, so 40.0; 450 against a goal
            // of 300 caps at 100.0. Null points fall through to 0.0.
            totalOfPointsAchievedAction?.let { points ->
                min(points / target.goal * 100, 100.0)
            }
        } ?: 0.0
    }

    private fun computeProgressPercent(spec: OneData?): Int {
        // Ties round up, so 99.5 shows as 100 while completed, which needs 100.0, stays false.
        return computeProgress(spec).roundToInt()
    }

    private fun rewardText(spec: OneData?, isIncentive: Boolean?): String? {
        val approvedIncentive = isIncentive == true
        // Text appears only for incentive rewards; a value that trims to "0", such as " 0 ",
        // yields null, as does a null isIncentive.
        return spec?.reward?.value?.takeIf { approvedIncentive && it.trim() != "0" }
    }
}
