package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.androidext.stripHtml
import com.prilavik.one.tracking.repository.TrackerRepository
import com.prilavik.one.trackers.models.ActivityProgress
import com.prilavik.one.trackers.models.DeviceTracking
import com.prilavik.one.trackers.models.LeaderboardEntry
import com.prilavik.one.trackers.models.LeaderboardType
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.OneDataType
import com.prilavik.one.trackers.models.PartnerContent
import com.prilavik.one.trackers.models.Recurrence
import com.prilavik.one.trackers.models.SocialTracking
import com.prilavik.one.trackers.models.Targeting
import com.prilavik.one.trackers.models.Tracking
import java.util.Date

/**
 * Only true when both the join link and its payload are present. Null content yields false.
 */
internal object JoinActivityPredicate: Function<PartnerContent.TrackerContent?, Boolean> {
    override fun apply(input: PartnerContent.TrackerContent?): Boolean = hasJoinActivity(input)

    private fun hasJoinActivity(content: PartnerContent.TrackerContent?): Boolean {
        return content?.joinActivityLink != null && content.joinActivityPayload != null
    }
}

/**
 * Yields null when the content or its strategy text is null. Otherwise the text has HTML removed.
 */
internal object StrategyTextExtractor: Function<PartnerContent.TrackerContent?, String?> {
    override fun apply(input: PartnerContent.TrackerContent?): String? = extractStrategyText(input)

    private fun extractStrategyText(content: PartnerContent.TrackerContent?): String? {
        return content?.strategyText?.let { stripHtml(it) }
    }
}

/**
 * A null flag is treated as false, so the leaderboard tab is only included when the flag is
 * exactly true.
 */
internal object RecordSelector: Function<Boolean?, List<TrackerTab>> {
    override fun apply(input: Boolean?): List<TrackerTab> = selectRecords(input)

    private fun selectRecords(b: Boolean?): List<TrackerTab> {
        return when (b == true) {
            true -> getAllTabs()
            false -> getTabsWithoutLeaderboard()
        }
    }
}

internal object NotNullPredicate: Function<LeaderboardItem?, Boolean> {
    override fun apply(input: LeaderboardItem?): Boolean = isNotNull(input)

    private fun isNotNull(item: LeaderboardItem?): Boolean {
        return item != null
    }
}

/**
 * Null, empty and whitespace-only text all yield false.
 */
internal object NotBlankPredicate: Function<String?, Boolean> {
    override fun apply(input: String?): Boolean = isNotBlank(input)

    private fun isNotBlank(text: String?): Boolean {
        return text.isNullOrBlank().not()
    }
}

/**
 * Null and empty lists both yield false. Same rule as NonEmptyListPredicate.
 */
internal object HasItemsPredicate: Function<List<LeaderboardItem>?, Boolean> {
    override fun apply(input: List<LeaderboardItem>?): Boolean = hasItems(input)

    private fun hasItems(list: List<LeaderboardItem>?): Boolean {
        return list.isNullOrEmpty().not()
    }
}

internal object NonEmptyListPredicate: Function<List<LeaderboardItem>?, Boolean> {
    override fun apply(input: List<LeaderboardItem>?): Boolean = hasEntries(input)

    private fun hasEntries(list: List<LeaderboardItem>?): Boolean {
        return list.isNullOrEmpty().not()
    }
}

/**
 * Yields null if the progress or its target is null.
 */
internal object RecurrenceExtractor: Function<ActivityProgress?, Recurrence?> {
    override fun apply(input: ActivityProgress?): Recurrence? = extractRecurrence(input)

    private fun extractRecurrence(progress: ActivityProgress?): Recurrence? {
        return progress?.activityTarget?.recurrence
    }
}

internal object DeviceTrackingExtractor: Function<OneData?, DeviceTracking?> {
    override fun apply(input: OneData?): DeviceTracking? = extractDeviceTracking(input)

    private fun extractDeviceTracking(data: OneData?): DeviceTracking? {
        return data?.deviceTracking
    }
}

internal object SocialTrackingExtractor: Function<OneData?, SocialTracking?> {
    override fun apply(input: OneData?): SocialTracking? = extractSocialTracking(input)

    private fun extractSocialTracking(data: OneData?): SocialTracking? {
        return data?.socialTracking
    }
}

internal object TargetingExtractor: Function<OneData?, Targeting?> {
    override fun apply(input: OneData?): Targeting? = extractTargeting(input)

    private fun extractTargeting(data: OneData?): Targeting? {
        return data?.targeting
    }
}

/**
 * Only LOADING yields true. Null and every other status yield false.
 */
internal object LoadingStatePredicate: Function<TrackerRepository.Status?, Boolean> {
    override fun apply(input: TrackerRepository.Status?): Boolean = isLoading(input)

    private fun isLoading(status: TrackerRepository.Status?): Boolean {
        return status == TrackerRepository.Status.LOADING
    }
}

/**
 * Each Poster below recomputes one derived value when one of its sources emits. The emitted value
 * is passed in, and every other input is read from the view model's current value, which may still
 * be null before that source has emitted. Posters come in pairs or triples that compute the same
 * thing, so the result is refreshed whichever input changes. Changing the inputs of one member
 * means changing its siblings too.
 */
private class ActivityProgressPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<OneDataType?> {
    override fun onChanged(type: OneDataType?) {
        // Assigning value is only allowed on the main thread. LiveData delivers onChanged there,
        // so the value is set directly rather than posted.
        liveData.value = hasAddAllProgressOf(
            contentType = type,
            progress = viewModel.activityProgress.value
        )
    }
}

private class ProgressPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<ActivityProgress?> {
    override fun onChanged(progress: ActivityProgress?) {
        liveData.value = hasAddAllProgressOf(
            contentType = viewModel.getContentType().value,
            progress = progress
        )
    }
}

/**
 * The emitted flag is the pending-track state. Tracker data and network availability are read at
 * the time of the change.
 */
private class OneDataFlagPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = isPendingTrackFor(
            data = viewModel.trackerData.value,
            isTrackPending = b,
            isNetworkAvailable = viewModel.isNetworkAvailable.value
        )
    }
}

/**
 * The emitted flag is the pending-track state, combined with the current tracking.
 */
private class TrackingPoster(
    private val liveData: MediatorLiveData<List<Any>>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = isTrackingAvailableFor(
            tracking = viewModel.tracking.value,
            isPendingTrack = b
        )
    }
}

/**
 * Runs whenever the search text changes, rebuilding the list from whichever leaderboards are
 * loaded so far.
 */
private class SearchLeaderboardPoster(
    private val liveData: MediatorLiveData<List<LeaderboardItem>>,
    private val viewModel: TrackerViewModel
): Observer<String?> {
    override fun onChanged(s: String?) {
        liveData.value = buildLeaderboardItemsFor(
            isTeamActivity = viewModel.isTeamActivity.value,
            top20Leaderboard = viewModel.top20Leaderboard.value,
            teamLeaderboard = viewModel.teamLeaderboard.value,
            searchText = s
        )
    }
}

/**
 * Paired with ListPoster and SocialFlagPoster. The tab visibility depends on the leaderboard flag,
 * network availability and the tab list together.
 */
private class FlagsPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = shouldShowTabsFor(
            showLeaderboard = b,
            isNetworkAvailable = viewModel.isNetworkAvailable.value,
            tabs = viewModel.getTabs().value
        )
    }
}

/**
 * Paired with TrackingTargetingPoster. The tracking days are rebuilt when targeting or tracking
 * changes.
 */
private class TargetingPoster(
    private val liveData: MediatorLiveData<List<Any>>,
    private val viewModel: TrackerViewModel
): Observer<Targeting?> {
    override fun onChanged(targeting: Targeting?) {
        liveData.value = buildTrackingDaysFor(
            targeting = targeting,
            tracking = viewModel.tracking.value
        )
    }
}

private class TrackingTargetingPoster(
    private val liveData: MediatorLiveData<List<Any>>,
    private val viewModel: TrackerViewModel
): Observer<Tracking?> {
    override fun onChanged(tracking: Tracking?) {
        liveData.value = buildTrackingDaysFor(
            targeting = viewModel.targeting.value,
            tracking = tracking
        )
    }
}

private class ListPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<List<TrackerTab>?> {
    override fun onChanged(list: List<TrackerTab>?) {
        liveData.value = shouldShowTabsFor(
            showLeaderboard = viewModel.getCanTrack().value,
            isNetworkAvailable = viewModel.isNetworkAvailable.value,
            tabs = list
        )
    }
}

private class RecurrenceTypePoster(
    private val liveData: MediatorLiveData<String>,
    private val viewModel: TrackerViewModel
): Observer<OneDataType?> {
    override fun onChanged(contentType: OneDataType?) {
        liveData.value = goalLabelFor(
            contentType = contentType,
            recurrence = viewModel.recurrence.value,
            isTeamActivity = viewModel.isTeamActivity.value
        )
    }
}

private class RecurrencePoster(
    private val liveData: MediatorLiveData<String>,
    private val viewModel: TrackerViewModel
): Observer<Recurrence?> {
    override fun onChanged(recurrence: Recurrence?) {
        liveData.value = goalLabelFor(
            contentType = viewModel.getContentType().value,
            recurrence = recurrence,
            isTeamActivity = viewModel.isTeamActivity.value
        )
    }
}

/**
 * One of three posters feeding goalLabelFor. Content type, recurrence or the team flag changing
 * each relabels the goal.
 */
private class RecurrenceFlagPoster(
    private val liveData: MediatorLiveData<String>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(isTeamActivity: Boolean?) {
        liveData.value = goalLabelFor(
            contentType = viewModel.getContentType().value,
            recurrence = viewModel.recurrence.value,
            isTeamActivity = isTeamActivity
        )
    }
}

/**
 * Paired with EntryPoster. The ranking item is rebuilt when either the top20 leaderboard or the
 * user's own entry changes.
 */
private class LeaderboardEntriesPoster(
    private val liveData: MediatorLiveData<LeaderboardItem>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardType?> {
    override fun onChanged(leaderboardType: LeaderboardType?) {
        liveData.value = buildRankingItemFor(
            leaderboardType = leaderboardType,
            myEntry = viewModel.myEntry2.value,
            amountUnit = viewModel.amountUnit.value
        )
    }
}

private class EntryPoster(
    private val liveData: MediatorLiveData<LeaderboardItem>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardEntry?> {
    override fun onChanged(entry: LeaderboardEntry?) {
        liveData.value = buildRankingItemFor(
            leaderboardType = viewModel.top20Leaderboard.value,
            myEntry = entry,
            amountUnit = viewModel.amountUnit.value
        )
    }
}

/**
 * The emitted leaderboard fills the top20 slot, and the team leaderboard is read from the view
 * model.
 */
private class LeaderboardPoster(
    private val liveData: MediatorLiveData<List<LeaderboardItem>>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardType?> {
    override fun onChanged(type: LeaderboardType?) {
        liveData.value = buildLeaderboardItemsFor(
            isTeamActivity = viewModel.isTeamActivity.value,
            top20Leaderboard = type,
            teamLeaderboard = viewModel.teamLeaderboard.value,
            searchText = viewModel.amountUnit.value
        )
    }
}

/**
 * The mirror of LeaderboardPoster. The emitted leaderboard fills the team slot, and top20 is read
 * from the view model.
 */
private class SwappedLeaderboardPoster(
    private val liveData: MediatorLiveData<List<LeaderboardItem>>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardType?> {
    override fun onChanged(type: LeaderboardType?) {
        liveData.value = buildLeaderboardItemsFor(
            isTeamActivity = viewModel.isTeamActivity.value,
            top20Leaderboard = viewModel.top20Leaderboard.value,
            teamLeaderboard = type,
            searchText = viewModel.amountUnit.value
        )
    }
}

/**
 * Here the emitted flag is network availability. The leaderboard flag comes from getCanTrack.
 */
private class SocialFlagPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = shouldShowTabsFor(
            showLeaderboard = viewModel.getCanTrack().value,
            isNetworkAvailable = b,
            tabs = viewModel.getTabs().value
        )
    }
}

private class DeviceTrackingPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<DeviceTracking?> {
    override fun onChanged(tracking: DeviceTracking?) {
        liveData.value = isDeviceTrackingVisibleFor(
            tracking = tracking,
            isPartnerActivity = viewModel.isPartnerActivity.value
        )
    }
}

/**
 * Paired with DeviceTrackingPoster, so visibility updates when either the tracking data or the
 * partner flag changes.
 */
private class DeviceTrackingFlagPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(isPartnerActivity: Boolean?) {
        liveData.value = isDeviceTrackingVisibleFor(
            tracking = viewModel.deviceTracking.value,
            isPartnerActivity = isPartnerActivity
        )
    }
}

private class DeviceRecurrencePoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<DeviceTracking?> {
    override fun onChanged(tracking: DeviceTracking?) {
        liveData.value = hasConnectedDevicesFor(
            tracking = tracking,
            isPartnerActivity = viewModel.isPartnerActivity.value
        )
    }
}

/**
 * Paired with DeviceRecurrencePoster. The connected-devices flag follows both the device tracking
 * and the partner-activity flag.
 */
private class DeviceTrackingFlagPoster3(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(isPartnerActivity: Boolean?) {
        liveData.value = hasConnectedDevicesFor(
            tracking = viewModel.deviceTracking.value,
            isPartnerActivity = isPartnerActivity
        )
    }
}

/**
 * Paired with DoublePoster. The value shown for the selected date is recomputed when the daily
 * totals or the value to track change.
 */
private class MapPoster(
    private val liveData: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
): Observer<Map<Date, Double>?> {
    override fun onChanged(totals: Map<Date, Double>?) {
        liveData.value = valueForDateOf(
            date = viewModel.selectedDate.value,
            totals = totals,
            value = viewModel.getValueToTrack().value
        )
    }
}

private class DoublePoster(
    private val liveData: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
): Observer<Double?> {
    override fun onChanged(value: Double?) {
        liveData.value = valueForDateOf(
            date = viewModel.selectedDate.value,
            totals = viewModel.dailyTotals.value,
            value = value
        )
    }
}
