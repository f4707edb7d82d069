/*
 * Backs a tracker's get-started screen. It looks up the card by id and starts loading tracker data
 * through the per-id TrackerRepository unless a load is already running. Most public values are
 * map chains off the repository's status data (oneData to content to trackerContent), so they
 * refresh whenever new data is published. summary and privacyFlag are MediatorLiveData that
 * recompute from two sources each. setEditable drives three linked layout flags, join calls the
 * repository with the current privacy level, and onCleared releases the repository.
 */
package com.prilavik.one.trackers.viewmodels

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.prilavik.one.androidext.formatSpan
import com.prilavik.one.androidext.stripHtml
import com.prilavik.one.app.Card
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.mytemobile.R
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.OneDataType
import com.prilavik.one.trackers.models.PartnerContent
import com.prilavik.one.trackers.models.Recurrence
import com.prilavik.one.trackers.models.RewardType
import com.prilavik.one.tracking.repository.TrackerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The initial isEditable seeds the layout flags. For example, true gives collapsed false, expanded
 * false and compact true.
 */
class TrackerGetStartedViewModel(app: Application, partnerUri: Uri, id: Long, private var isEditable: Boolean) : AndroidViewModel(app) {

    val tracker: Card? = CardRepository.getCard(id)
    val iconResId = tracker?.getBackgroundStyle()?.resourceId

    private val partnerRepository = TrackerRepository.getInstance(id)
    private val oneDataSource = partnerRepository.statusData
    /**
     * Collapsed and expanded always hold the inverse of isEditable and compact holds its value.
     * setEditable keeps this relation.
     */
    private val isCollapsed = MutableLiveData(!isEditable)
    private val isExpanded = MutableLiveData(!isEditable)
    private val isCompact = MutableLiveData(isEditable)

    private val oneData = oneDataSource.data
    private val content = oneData.map { it?.content }
    val contentTitle = content.map { it?.title?.stripHtml(true) }
    private val trackerContent = content.map { it?.partnerContent as? PartnerContent.TrackerContent }
    val shortDescription = trackerContent.map { it?.shortDescription }
    val longDescription = trackerContent.map { it?.longDescription }
    val strategyText = trackerContent.map { it?.strategyText?.stripHtml(true) }
    /**
     * Filled only by the two sources registered in init, so it holds no value until oneData or
     * trackerContent emits.
     */
    val summary: MediatorLiveData<String> = MediatorLiveData()

    private val isOneTimeEvent = oneData.map { it?.type == OneDataType.OneTimeEvent }
    val isOneTimeEventLive: LiveData<Boolean>
        get() = isOneTimeEvent
    val timingText = oneData.map(::formatDateRange)

    private val isTeamActivity = oneData.map { it?.isTeamActivity == true }
    val isTeamActivityLive: LiveData<Boolean>
        get() = isTeamActivity

    val teamSize = oneData.map {
        it?.socialTracking?.let { tracking ->
            "${tracking.minTeamSize} - ${tracking.maxTeamSize}"
        }
    }

    /**
     * An IncentivePoints reward whose value is "0" becomes an empty string, so hasReward is false.
     * Value "50" with unit "points" gives "50 points". A missing reward gives null.
     */
    val rewardText = oneData.map { data ->
        data?.reward?.let { reward ->
            if (reward.type == RewardType.IncentivePoints && reward.value == "0") ""
            else "${reward.value} ${reward.unit}"
        }
    }
    private val hasReward = rewardText.map { !it.isNullOrBlank() }
    val hasRewardLive: LiveData<Boolean>
        get() = hasReward
    /**
     * No forced fraction digits, with grouping on. A goal of 1500.0 formats as "1,500" in an
     * English locale.
     */
    private val numberFormat: NumberFormat = NumberFormat.getNumberInstance().apply {
        minimumFractionDigits = 0
        isGroupingUsed = true
    }

    /**
     * Starts public. Only setPublic changes it.
     */
    private val isPublic = MutableLiveData(true)
    private val notPublic = isPublic.map { it == false }
    val notPublicLive: LiveData<Boolean>
        get() = notPublic
    private val privacyFlag = MediatorLiveData<Boolean>()
    val privacyFlagLive: LiveData<Boolean>
        get() = privacyFlag
    /**
     * Only an explicit false maps to PRIVATE. Both true and a missing value map to PUBLIC.
     */
    private val privacyLevel = privacyFlag.map { if (it != false) TrackerRepository.Privacy.PUBLIC else TrackerRepository.Privacy.PRIVATE }
    /**
     * Order must match privacyIndex: 0 is public and 1 is private.
     */
    private val privacyIconIds = listOf(R.drawable.ic_globeicon, R.drawable.ic_lock_aicon)

    /**
     * Built on first use. Both entries format the same phrase pattern, inserting the public or
     * private keyword in bold.
     */
    val privacyLabels: List<SpannableString> by lazy {
        val pattern = app.getString(R.string.tracker__privacy_phrase)
        listOf(
                pattern.formatSpan(
                        mutableListOf(app.getString(R.string.tracker__privacy_keyword_public)),
                        mutableListOf(StyleSpan(Typeface.BOLD))),
                pattern.formatSpan(
                        mutableListOf(app.getString(R.string.tracker__privacy_keyword_private)),
                        mutableListOf(StyleSpan(Typeface.BOLD)))
        )
    }
    val privacyLabel: LiveData<Spanned?> = privacyLevel.map {
        val index = privacyIndex(it)
        if (index != null) privacyLabels[index] else null
    }
    val privacyIconId = privacyLevel.map {
        val index = privacyIndex(it)
        if (index != null) privacyIconIds[index] else null
    }

    /**
     * Gives the shared index into privacyLabels and privacyIconIds. A null level yields null, so
     * the label and icon become null.
     */
    private fun privacyIndex(level: TrackerRepository.Privacy?) = when (level) {
        TrackerRepository.Privacy.PUBLIC -> 0
        TrackerRepository.Privacy.PRIVATE -> 1
        null -> null
    }

    private val isLoading = MutableLiveData(false)
    val loadingState: MutableLiveData<Boolean>
        get() = isLoading

    /**
     * Needs both the showExtendedDescription flag and a non-blank long description.
     */
    private val hasLongDescription = trackerContent.map { it?.showExtendedDescription == true && !it.longDescription.isNullOrBlank() }
    val hasLongDescriptionLive: LiveData<Boolean>
        get() = hasLongDescription

    /**
     * True when the activity is neither a team nor a partner activity, which includes when no data
     * has arrived.
     */
    private val notPartnerActivity = oneData.map { it?.isTeamActivity != true && it?.isPartnerActivity != true }
    val notPartnerActivityLive: LiveData<Boolean>
        get() = notPartnerActivity

    /**
     * Falls back to the default title when content is missing, showExtendedDescription is false,
     * or buttonText is null.
     */
    val buttonLabel = trackerContent.map {
        it?.takeIf { it.showExtendedDescription }?.buttonText
                ?: getApplication<Application>().getString(R.string.tracker_get_started_title)
    }
    /**
     * Unlike buttonLabel, returns the raw buttonText with no flag check and no fallback, read from
     * trackerContent's current value at call time.
     */
    val buttonText: String?
        get() = trackerContent.value?.buttonText

    /**
     * Builds a new formatter on every call, using the pattern from resources.
     */
    @SuppressLint("SimpleDateFormat")
    private fun createDateFormat() =
            SimpleDateFormat(getApplication<Application>().getString(R.string.tracker_date_format))

    /**
     * Returns an empty string when data, the goal or content's amountUnit is missing. A weekly
     * goal of 10000 with unit "steps" passes "10,000", "steps" and the recurrence name to the
     * recurrence string. Any other recurrence uses the plain goal string.
     */
    private fun buildGoalText(data: OneData?, content: PartnerContent.TrackerContent?, app: Application): String {
        if (data == null) return ""
        val recurrence = data.activityProgress?.activityTarget?.recurrence
        return data.activityProgress?.activityTarget?.goal?.let(numberFormat::format)
                ?.let { goal -> content?.amountUnit?.let { unit -> goal to unit } }
                ?.let { (goal, unit) ->
                    if (recurrence == Recurrence.Weekly) {
                        app.getString(R.string.tracker__get_started_goal_value_with_recurrence, goal, unit, recurrence?.name)
                    } else {
                        app.getString(R.string.tracker__get_started_goal_value, goal, unit)
                    }
                }
                ?: ""
    }

    /**
     * Yields the start date alone or "start - end" when an end date exists. The result is empty
     * when there is no availability.
     */
    private fun formatDateRange(data: OneData?): String {
        if (data == null) return ""
        var range = ""
        data.targeting?.availability?.let { availability ->
            range = createDateFormat().format(availability.startDate)
            availability.endDate?.let { endDate ->
                range += " - ${createDateFormat().format(endDate)}"
            }
        }
        return range
    }

    fun isEditable() = isEditable

    /**
     * Updates the field and all three layout flags together, so observers see a consistent state.
     */
    fun setEditable(editable: Boolean) {
        isEditable = editable
        isCollapsed.value = !editable
        isExpanded.value = !editable
        isCompact.value = editable
    }

    val collapsedState: MutableLiveData<Boolean>
        get() = isCollapsed
    val expandedState: MutableLiveData<Boolean>
        get() = isExpanded
    val compactState: MutableLiveData<Boolean>
        get() = isCompact
    /**
     * Exposed only when showExtendedDescription is set. Otherwise it is null, and
     * isCloseDetailsLink then returns false.
     */
    val targetUrl: Uri?
        get() = trackerContent.value?.takeIf { it.showExtendedDescription }?.targetUrl
    val createTeamLink: Uri?
        get() = oneData.value?.socialTracking?.createTeamLink

    /**
     * A team activity is always visible and a partner activity never is. Other activities follow
     * the public flag, treating an unset flag as false.
     */
    private fun isTeamActivityVisible(isPublic: Boolean?, data: OneData?) =
            when {
                data?.isTeamActivity == true -> true
                data?.isPartnerActivity == true -> false
                else -> isPublic ?: false
            }

    // True when the target URL is an app link that asks to close the details view.
    val isCloseDetailsLink: Boolean
        get() {
            // The scheme must be one of appHosts. The host is then compared
            // case-insensitively, and any other link returns false.
            targetUrl?.let { link ->
                link.scheme?.lowercase(Locale.US)?.takeIf { it in appHosts }
                        ?.let {
                            // The host is read only after the scheme passes. A null host skips the
                            // also block and falls through to false.
                            link.host?.lowercase(Locale.US)
                        }
                        ?.also {
                            return it == "closedetailsview"
                        }
            }
            return false
        }

    init {
        // Skips starting a second load while one is in progress. The load runs in viewModelScope,
        // so it is cancelled when the model is cleared.
        if (partnerRepository.loading.value != true) {
            partnerRepository.loadTrackerData(partnerUri, viewModelScope)
        }

        // Each source rebuilds the goal text using the other source's latest value, so summary
        // reflects whichever changed last.
        summary.addSource(oneData) { data: OneData? ->
            summary.value = buildGoalText(data, trackerContent.value, app)
        }
        summary.addSource(trackerContent) { content ->
            summary.value = buildGoalText(oneData.value, content, app)
        }

        // Same two-source pattern: a change to either the public choice or the data re-evaluates
        // visibility.
        privacyFlag.addSource(isPublic) {
            privacyFlag.value = isTeamActivityVisible(it, oneData.value)
        }
        privacyFlag.addSource(oneData) {
            privacyFlag.value = isTeamActivityVisible(isPublic.value, it)
        }
    }

    fun setPublic(isPublic: Boolean) {
        // Setting only on change avoids re-emitting the same value to isPublic's observers.
        if (this.isPublic.value != isPublic) {
            this.isPublic.value = isPublic
        }
    }

    /**
     *   Joins with the current privacy level and returns the repository's result.
     */
    suspend fun join(refreshPartnerContent: Boolean = true): Boolean =
            withContext(Dispatchers.Main) {
                // LiveData values are set on the main dispatcher. Only the repository call moves
                // to Default.
                isLoading.value = true
                var success =
                        withContext(Dispatchers.Default) {
                            // Uses PUBLIC when privacyLevel has no value yet.
                            partnerRepository.join(privacyLevel.value ?: TrackerRepository.Privacy.PUBLIC)
                        }
                // After a success with refreshPartnerContent false, loading stays true and is left
                // for later code to clear.
                if (!success || refreshPartnerContent) isLoading.value = false
                success
            }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the getInstance call made for this id during construction.
        partnerRepository.release()
    }

    /**
     * Passes the constructor arguments straight through, building this model for any requested
     * class with an unchecked cast.
     */
    class Factory(private val app: Application, private val partnerUri: Uri, private val id: Long, private val editable: Boolean) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TrackerGetStartedViewModel(app, partnerUri, id, editable) as T
        }
    }
}
