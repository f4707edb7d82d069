/*
 * Backs a tracker detail screen. It loads one tracker through a repository chosen by tracker id
 * and spreads that data into LiveData values for the header, calendar, progress, leaderboard and
 * device sections. Most values are maps of trackerData, or MediatorLiveData that recompute through
 * small internal compute functions reading the other values' current state. A mediator therefore
 * only updates while something observes it. Calendar callbacks set selectedDate, selectedCount and
 * the month name, and calculateWeekTotals also writes totalProgress and dailyProgress, which drive
 * trackedValue, the percentage and the daily total. The top-level Function objects and Observer
 * classes compute the same kinds of values from one emitted input plus the view model's current
 * values.
 */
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
import com.prilavik.one.trackers.viewmodels.TrackerViewModel.LeaderboardItem
import com.prilavik.one.trackers.viewmodels.TrackerViewModel.TrackerTab
import android.annotation.SuppressLint
import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.prilavik.one.mytemobile.R
import com.prilavik.one.adapters.CalendarAdapter.CalendarCallback
import com.prilavik.one.trackers.models.Content
import com.prilavik.one.trackers.models.Leaderboard
import com.prilavik.one.trackers.models.ProgressEntry
import com.prilavik.one.trackers.models.ProgressState
import com.prilavik.one.trackers.models.Reward
import com.prilavik.one.utils.SingleLiveEvent
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * trackerId picks the shared repository instance, and trackerUri is reused for every load,
 * including reloadTrackerData. The class is its own coroutine scope and also takes calendar
 * callbacks, so the calendar adapter writes straight into the selection fields below.
 */
class TrackerViewModel(app: Application, private val trackerUri: Uri, trackerId: Long) : AndroidViewModel(app), CoroutineScope, CalendarCallback {

    companion object {
        /**
         * Tab order used when the leaderboard has entries; tabs switches between this list and
         * tabsWithoutLeaderboard.
         */
        internal val fullTabTypes = listOf(
            TrackerTab.OVERVIEW,
            TrackerTab.LEADERBOARD,
            TrackerTab.DESCRIPTION
        )

        /**
         * Chosen when leaderboardEntries is null or empty, so the leaderboard tab disappears.
         */
        internal val tabsWithoutLeaderboard = listOf(
            TrackerTab.OVERVIEW,
            TrackerTab.DESCRIPTION
        )
    }

    enum class TrackerTab {
        OVERVIEW,
        LEADERBOARD,
        DESCRIPTION
    }

    /**
     * Coroutines started here run on the main dispatcher under job. Because it is a SupervisorJob,
     * one failing child does not cancel its siblings, and onCleared cancels them all. The getter
     * reads job, so job must be initialised before anything uses this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Invoked by trackingCall only when a successful track lifts the raw percentage from below 100
     * to 100 or more.
     */
    var goalReachedCallback: (() -> Unit)? = null

    /**
     * Set through setOpenUriCallback. track hands it the partner target URL and button text and
     * returns its answer, or false when it is unset.
     */
    private var openUriCallback: ((Uri, String?) -> Boolean)? = null

    /**
     * Invoked whenever delivered tracker content carries both a join link and a join payload, from
     * the repository listener and from reloadTrackerData.
     */
    var joinActivityCallback: (() -> Unit)? = null

    /**
     * Declared before repository and trackerResource because loadTrackerData receives this scope
     * during construction and coroutineContext reads job.
     */
    private val job = SupervisorJob()

    /**
     * The same object as this, typed as CoroutineScope for callers that need to launch track.
     */
    val scope: CoroutineScope = this

    /**
     * The instance is shared per tracker id, and onCleared calls release on it. The listener added
     * here runs on each data delivery and fires joinActivityCallback for content that requires
     * joining; reloadTrackerData repeats the same test.
     */
    private val repository: TrackerRepository = TrackerRepository.getInstance(trackerId).also { repository ->
        repository.addListener { data ->
            val trackerContent = data.content.partnerContent as? PartnerContent.TrackerContent
            // Both link and payload must be present. If either is missing, hasJoinActivity stays
            // false, and canTrack can then turn true.
            if (trackerContent != null && trackerContent.joinActivityLink != null && trackerContent.joinActivityPayload != null) {
                joinActivityCallback?.invoke()
            }
        }
    }

    /**
     * Starts the first load as soon as the view model is built. This resource's data and status
     * are the roots of every LiveData below.
     */
    private val trackerResource = repository.loadTrackerData(trackerUri, this)

    /**
     * Root of nearly all derived values. A null value maps them to null, false, empty text or an
     * empty list.
     */
    internal val trackerData = trackerResource.data
    /**
     * Feeds canTrack and isTabsVisible, which both stay false until this holds true.
     */
    internal val isNetworkAvailable = repository.isNetworkAvailable

    /**
     * distinctUntilChanged stops re-emission when a load delivers content equal to the last, by
     * Content's equals.
     */
    private val content: LiveData<Content?> = trackerData.map { it?.content }.distinctUntilChanged()

    /**
     * Chooses the tracking mode. OneTimeEvent and YesNoDaily always send 1.0, other types send the
     * positive valueToTrack, and AddAllNumbers also enables the amount field and daily total.
     */
    val contentType: LiveData<OneDataType?> = trackerData.map {
        it?.type
    }.distinctUntilChanged()

    /**
     * Null whenever partnerContent is some other PartnerContent kind. That hides the strategy,
     * descriptions, join state and the custom button text.
     */
    private val trackerContent: LiveData<PartnerContent.TrackerContent?> = content.map {
        it?.partnerContent as? PartnerContent.TrackerContent
    }

    /**
     * When true, track opens the partner URL through openUriCallback instead of calling the
     * repository, and canSubmitTracking and both device flags turn true.
     */
    internal val isPartnerActivity: LiveData<Boolean?> = trackerData.map { it?.isPartnerActivity }
    /**
     * Suffix appended to every leaderboard score text through the leaderboard mediators.
     */
    internal val amountUnit = trackerData.map { (it?.content?.partnerContent as? PartnerContent.TrackerContent)?.amountUnit }

    // Fired when the tracker data has to be reloaded
    private val trackingEvent = SingleLiveEvent<Unit>()

    val title = content.map { it?.title?.stripHtml() }

    /**
     * With only a start date the text is that date formatted by createDateFormat; with an end date
     * too it is start + " - " + end. Missing targeting or availability gives "", so hasDateRange
     * is false.
     */
    val dateRangeText: LiveData<String> = trackerData.map { data ->
        data?.targeting?.availability?.let { availability ->
            val dateRange = createDateFormat().format(availability.startDate)
            if (availability.endDate != null) dateRange + " - " + createDateFormat().format(availability.endDate) else dateRange
        } ?: ""
    }

    val hasDateRange: LiveData<Boolean> = dateRangeText.map { !it.isNullOrBlank() }

    private val rewardData: LiveData<Reward?> = trackerData.map { it?.reward }

    /**
     * Example: value 50 with unit "points" gives "50 points". No reward gives null, and hasReward
     * turns false.
     */
    val rewardText: LiveData<String?> = rewardData.map { data ->
        if (data == null) return@map null
        "${data.value} ${data.unit}"
    }
    val hasReward: LiveData<Boolean> = rewardText.map { !it.isNullOrBlank() }

    /**
     * True only while trackerResource reports LOADING.
     */
    val isLoadingTracking = trackerResource.status.map { it == TrackerRepository.Status.LOADING }

    /**
     * Same rule as the repository listener, kept as LiveData so canTrack can react to it.
     */
    private val hasJoinActivity: LiveData<Boolean> = trackerContent.map {
        it?.joinActivityLink != null && it.joinActivityPayload != null
    }

    /**
     * Every mediator in this class follows this pattern: each addSource lambda ignores its
     * argument and recomputes from the current values of all inputs. The result is therefore the
     * same whichever input changed, and inputs not yet set read as null.
     */
    val canTrack: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(trackerData) { value = computeCanTrack(trackerData.value, hasJoinActivity.value, isNetworkAvailable.value) }
        addSource(hasJoinActivity) { value = computeCanTrack(trackerData.value, hasJoinActivity.value, isNetworkAvailable.value) }
        addSource(isNetworkAvailable) { value = computeCanTrack(trackerData.value, hasJoinActivity.value, isNetworkAvailable.value) }
    }

    /**
     * getExceededDailyLimit also reads this to choose the miles limit.
     */
    val strategyText: LiveData<String?> = trackerContent.map { it?.strategyText?.stripHtml() }
    val longDescription: LiveData<String?> = trackerContent.map { it?.longDescription }
    val shortDescription = trackerContent.map { it?.shortDescription }

    // ---------- CALENDAR -----------

    val valueToTrack = MutableLiveData<Double>(0.0)

    /**
     * Raw text of the amount field, cleared by onDateChanged when the date changes. isValidInput
     * only checks that it is not blank; nothing here parses it as a number.
     */
    val inputValue = MutableLiveData<String?>()
    val isValidInput = inputValue.map { !it.isNullOrBlank() }

    /**
     * distinctUntilChanged keeps recurrence, goal and completion from re-emitting when a load
     * returns equal progress.
     */
    internal val activityProgress: LiveData<ActivityProgress?> = trackerData.map { it?.activityProgress }.distinctUntilChanged()

    /**
     * Daily recurrence makes trackedValue use the overall total; any other value, null included,
     * uses the selected week's total for non-one-time trackers.
     */
    internal val recurrence = activityProgress.map { it?.activityTarget?.recurrence }

    // The selected week index of the calendar
    internal val selectedCount = MutableLiveData<Int>()
    internal val targeting = trackerData.map { it?.targeting }
    /**
     * Holds firstTrackableDate and the tracking URL and payload; feeds createWeeks,
     * canSubmitTracking and isValueInputVisible.
     */
    internal val tracking = trackerData.map { it?.tracking }

    /**
     * weeksObserver keeps this active from construction, so weeks are built as soon as targeting
     * arrives, even with no UI observer.
     */
    val availableDays: LiveData<List<CalendarWeekViewModel>> = MediatorLiveData<List<CalendarWeekViewModel>>().apply {
        addSource(targeting) { value = createWeeks(targeting.value, tracking.value) }
        addSource(tracking) { value = createWeeks(targeting.value, tracking.value) }
    }

    /**
     * Uses the default locale. Zero minimum fraction digits drop a trailing ".0", so 2500.0 shows
     * as "2,500" in an English locale, while 12.25 keeps its fraction.
     */
    val numberFormat: NumberFormat = NumberFormat.getNumberInstance().apply {
        minimumFractionDigits = 0
        isGroupingUsed = true
    }

    /**
     * All tracking actions of the current progress, in server order. Both dailyTotals and
     * progressEntriesDistinct start here.
     */
    internal val dailyValues: LiveData<List<ProgressEntry>?> = activityProgress.map { it?.currentProgress?.trackingData?.trackingActionList }.distinctUntilChanged()

    // The tracked total of each calendar week
    internal val dailyTotals = MediatorLiveData<List<Double>>().apply {
        // Each recomputation also rewrites dailyProgress and totalProgress as side effects of
        // calculateWeekTotals.
        addSource(availableDays) { value = calculateWeekTotals(availableDays.value, dailyValues.value) }
        addSource(dailyValues) { value = calculateWeekTotals(availableDays.value, dailyValues.value) }
    }

    // The tracked total per day
    internal val dailyProgress = MutableLiveData<Map<Date, Double>>()

    // ---------- LEADERBOARD --------------

    internal val socialTracking: LiveData<SocialTracking?> = trackerData.map { it?.socialTracking }

    /**
     * False for null data as well as for activities that are not team activities.
     */
    internal val isTeamActivity: LiveData<Boolean> = trackerData.map { it?.isTeamActivity == true }
    internal val leaderboard = trackerData.map { it?.leaderboard }

    /**
     * The user's own entry is taken from the team leaderboard only. calculateMyScore and
     * createMyRanking read it.
     */
    internal val myEntry = leaderboard.map { it?.teamLeaderboard?.myEntry }
    internal val top20Leaderboard = leaderboard.map { it?.top20Leaderboard }
    internal val teamLeaderboard = leaderboard.map { it?.teamLeaderboard }

    /**
     * Null when the chosen board has no entries, which hides the leaderboard tab through
     * hasLeaderboard and tabs.
     */
    val leaderboardEntries: LiveData<List<LeaderboardItem>?> = MediatorLiveData<List<LeaderboardItem>?>().apply {
        addSource(isTeamActivity) { value = buildLeaderboardEntries(isTeamActivity.value, top20Leaderboard.value, teamLeaderboard.value, amountUnit.value) }
        addSource(top20Leaderboard) { value = buildLeaderboardEntries(isTeamActivity.value, top20Leaderboard.value, teamLeaderboard.value, amountUnit.value) }
        addSource(teamLeaderboard) { value = buildLeaderboardEntries(isTeamActivity.value, top20Leaderboard.value, teamLeaderboard.value, amountUnit.value) }
        addSource(amountUnit) { value = buildLeaderboardEntries(isTeamActivity.value, top20Leaderboard.value, teamLeaderboard.value, amountUnit.value) }
    }

    private val hasLeaderboard = leaderboardEntries.map { !it.isNullOrEmpty() }

    /**
     * distinctUntilChanged stops a new emission while the leaderboard changes but stays present or
     * absent. The two lists are the same companion instances.
     */
    val tabs: LiveData<List<TrackerTab>> = hasLeaderboard.map {
        if (it != true) tabsWithoutLeaderboard else fullTabTypes
    }.distinctUntilChanged()

    /**
     * Tabs show only when tracking is possible, the network is up and there is more than one tab.
     */
    val isTabsVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(canTrack) { value = computeTabsVisible(canTrack.value, isNetworkAvailable.value, tabs.value) }
        addSource(isNetworkAvailable) { value = computeTabsVisible(canTrack.value, isNetworkAvailable.value, tabs.value) }
        addSource(tabs) { value = computeTabsVisible(canTrack.value, isNetworkAvailable.value, tabs.value) }
    }

    /**
     * A team entry wins over the top-20 board's own entry; see createMyRanking.
     */
    val myRanking: LiveData<LeaderboardItem?> = MediatorLiveData<LeaderboardItem?>().apply {
        addSource(top20Leaderboard) { value = createMyRanking(top20Leaderboard.value, myEntry.value, amountUnit.value) }
        addSource(myEntry) { value = createMyRanking(top20Leaderboard.value, myEntry.value, amountUnit.value) }
        addSource(amountUnit) { value = createMyRanking(top20Leaderboard.value, myEntry.value, amountUnit.value) }
    }

    /**
     * Null unless this is a team activity. When set, trackedValue shows this team score instead of
     * the user's own totals.
     */
    internal val myScore: LiveData<Double?> = MediatorLiveData<Double?>().apply {
        addSource(isTeamActivity) { value = calculateMyScore(isTeamActivity.value, myEntry.value) }
        addSource(myEntry) { value = calculateMyScore(isTeamActivity.value, myEntry.value) }
    }

    /**
     * Team members with the user's own row first. Null hides them and makes hasTeamEntries false.
     */
    val teamEntries: LiveData<List<LeaderboardItem>?> = MediatorLiveData<List<LeaderboardItem>?>().apply {
        addSource(leaderboard) { value = buildTeamEntries(leaderboard.value, amountUnit.value) }
        addSource(amountUnit) { value = buildTeamEntries(leaderboard.value, amountUnit.value) }
    }

    val hasTeamEntries = teamEntries.map { !it.isNullOrEmpty() }

    // The text shown under the avatars
    val teamSizeText: LiveData<String> = MediatorLiveData<String>().apply {
        addSource(socialTracking) { value = createTeamSizeText(socialTracking.value, teamEntries.value) }
        addSource(teamEntries) { value = createTeamSizeText(socialTracking.value, teamEntries.value) }
    }

    // ---------- PROGRESS --------------

    internal val totalProgress = MutableLiveData<Double>()

    /**
     * Six inputs; calculateTrackedValue decides which one wins.
     */
    internal val trackedValue = MediatorLiveData<Double>().apply {
        addSource(contentType) { value = calculateTrackedValue(contentType.value, recurrence.value, totalProgress.value, dailyTotals.value, selectedCount.value, myScore.value) }
        addSource(recurrence) { value = calculateTrackedValue(contentType.value, recurrence.value, totalProgress.value, dailyTotals.value, selectedCount.value, myScore.value) }
        addSource(totalProgress) { value = calculateTrackedValue(contentType.value, recurrence.value, totalProgress.value, dailyTotals.value, selectedCount.value, myScore.value) }
        addSource(dailyTotals) { value = calculateTrackedValue(contentType.value, recurrence.value, totalProgress.value, dailyTotals.value, selectedCount.value, myScore.value) }
        addSource(selectedCount) { value = calculateTrackedValue(contentType.value, recurrence.value, totalProgress.value, dailyTotals.value, selectedCount.value, myScore.value) }
        addSource(myScore) { value = calculateTrackedValue(contentType.value, recurrence.value, totalProgress.value, dailyTotals.value, selectedCount.value, myScore.value) }
    }

    /**
     * Preview of progress after submitting: the tracked value plus the pending valueToTrack. For
     * example, 40.0 tracked and 5.0 pending gives 45.0.
     */
    private val currentValue: LiveData<Double> = MediatorLiveData<Double>().apply {
        addSource(trackedValue) { value = (trackedValue.value ?: 0.0) + (valueToTrack.value ?: 0.0) }
        addSource(valueToTrack) { value = (trackedValue.value ?: 0.0) + (valueToTrack.value ?: 0.0) }
    }
    /**
     * A missing current value shows as "0".
     */
    val currentValueText: LiveData<String> = currentValue.map { it?.let { value -> numberFormat.format(value) } ?: "0" }

    /**
     * Set only by onDateChanged; track returns false while it is null.
     */
    internal val selectedDate = MutableLiveData<Date?>()

    // The daily total progress
    private val dailyTotal = MediatorLiveData<Double>().apply {
        addSource(selectedDate) { value = calculateDailyTotal(selectedDate.value, dailyProgress.value, valueToTrack.value) }
        addSource(dailyProgress) { value = calculateDailyTotal(selectedDate.value, dailyProgress.value, valueToTrack.value) }
        addSource(valueToTrack) { value = calculateDailyTotal(selectedDate.value, dailyProgress.value, valueToTrack.value) }
    }
    val dailyTotalText: LiveData<String> = dailyTotal.map { it?.let { value -> numberFormat.format(value) } ?: "0" }

    /**
     * True only for AddAllNumbers trackers that have activity progress.
     */
    val canTrackDaily: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(contentType) { value = computeDailyTotalVisible(contentType.value, activityProgress.value) }
        addSource(activityProgress) { value = computeDailyTotalVisible(contentType.value, activityProgress.value) }
    }

    /**
     * A missing target or goal gives 0, which calculatePercent turns into 0 percent.
     */
    internal val goalValue = activityProgress.map { it?.activityTarget?.goal ?: 0 }
    val goalText = goalValue.map { numberFormat.format(it ?: 0) }
    /**
     * Empty text while recurrence is missing; see createGoalLabel.
     */
    val goalLabel: LiveData<String> = MediatorLiveData<String>().apply {
        addSource(contentType) { value = createGoalLabel(contentType.value, recurrence.value, isTeamActivity.value) }
        addSource(recurrence) { value = createGoalLabel(contentType.value, recurrence.value, isTeamActivity.value) }
        addSource(isTeamActivity) { value = createGoalLabel(contentType.value, recurrence.value, isTeamActivity.value) }
    }
    /**
     * Team activities get the team-total label; everything else, including a null flag, gets the
     * personal-total label.
     */
    val sumLabel = isTeamActivity.map {
        val labelId = if (it == true) R.string.sum_count_label_team_total else R.string.sum_count_label_your_total
        getApplication<Application>().getString(labelId)
    }

    /**
     * Unrounded percentage. trackingCall compares it before and after a track to detect a newly
     * reached goal.
     */
    private val actualPercent = MediatorLiveData<Double>().apply {
        addSource(trackedValue) { value = calculatePercent(trackedValue.value, goalValue.value) }
        addSource(goalValue) { value = calculatePercent(trackedValue.value, goalValue.value) }
    }
    /**
     * roundToInt rounds to the nearest whole number, with halves rounded up, so 99.5 becomes 100.
     * computeCompleted counts that as done for one-time events.
     */
    val roundedPercent = actualPercent.map { it?.roundToInt() }
    /**
     * A null percentage is shown as 0 in the formatted label.
     */
    val percentLabel = roundedPercent.map { percent ->
        getApplication<Application>().getString(R.string.tracker_percent_label, percent ?: 0)
    }

    val hasActivityProgress = activityProgress.map { it != null }

    internal val isCompleted: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(activityProgress) { value = computeCompleted(activityProgress.value, contentType.value, roundedPercent.value) }
        addSource(contentType) { value = computeCompleted(activityProgress.value, contentType.value, roundedPercent.value) }
        addSource(roundedPercent) { value = computeCompleted(activityProgress.value, contentType.value, roundedPercent.value) }
    }

    val canTrackAgain: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(isCompleted) { value = computeCanTrackAgain(isCompleted.value, contentType.value) }
        addSource(contentType) { value = computeCanTrackAgain(isCompleted.value, contentType.value) }
    }

    val hasTrackingActions = activityProgress.map { !it?.currentProgress?.trackingData?.trackingActionList.isNullOrEmpty() }

    /**
     * The fixed pattern and Locale.US give one key per day in the default time zone.
     * markTrackedDays compares calendar days and entries through these strings only.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Sorted oldest first by start date, and null becomes an empty list. distinctUntilChanged
     * avoids re-marking calendar days for an equal list.
     */
    internal val progressEntriesDistinct: LiveData<List<ProgressEntry>> = dailyValues.map {
        it?.sortedBy { e -> e.activityStartDateUTC } ?: emptyList()
    }.distinctUntilChanged()

    /**
     * Written only by onMonthNameChanged from the calendar.
     */
    private val _monthName = MutableLiveData<String?>()
    val monthName: LiveData<String?>
        get() = _monthName

    /**
     * Recomputes on a type, completion, date or entry change. Entries are read through getEntries,
     * which returns progressEntriesDistinct.
     */
    private val _isAlreadyTracked = MediatorLiveData<Boolean>().apply {
        addSource(contentType) { value = computeAlreadyTracked(contentType.value, isCompleted.value, selectedDate.value, getEntries().value) }
        addSource(isCompleted) { value = computeAlreadyTracked(contentType.value, isCompleted.value, selectedDate.value, getEntries().value) }
        addSource(selectedDate) { value = computeAlreadyTracked(contentType.value, isCompleted.value, selectedDate.value, getEntries().value) }
        addSource(progressEntriesDistinct) { value = computeAlreadyTracked(contentType.value, isCompleted.value, selectedDate.value, getEntries().value) }
    }
    val isAlreadyTracked: LiveData<Boolean>
        get() = _isAlreadyTracked

    // Text of the track button, for example "Tracked" when the selected date is already tracked
    val statusText: LiveData<String?> = MediatorLiveData<String?>().apply {
        addSource(isPartnerActivity) { value = getTrackButtonText(isPartnerActivity.value, trackerContent.value, _isAlreadyTracked.value) }
        addSource(trackerContent) { value = getTrackButtonText(isPartnerActivity.value, trackerContent.value, _isAlreadyTracked.value) }
        addSource(_isAlreadyTracked) { value = getTrackButtonText(isPartnerActivity.value, trackerContent.value, _isAlreadyTracked.value) }
    }

    /**
     * Set true when track starts, and false when trackingCall finishes or when external tracking
     * reports failure.
     */
    private val isSubmitting = MutableLiveData<Boolean>()

    /**
     * The amount input shows only for AddAllNumbers trackers whose tracking block exists.
     */
    val isValueInputVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(contentType) { value = computeValueInputVisible(contentType.value, tracking.value) }
        addSource(tracking) { value = computeValueInputVisible(contentType.value, tracking.value) }
    }

    val canSubmitTracking: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(tracking) { value = computeCanSubmitTracking(tracking.value, isPartnerActivity.value) }
        addSource(isPartnerActivity) { value = computeCanSubmitTracking(tracking.value, isPartnerActivity.value) }
    }

    val hasCalendar = availableDays.map { !it.isNullOrEmpty() }

    /**
     * Both forever-observers keep each day's checked state in step with the calendar and the entries without
     * a lifecycle owner, and onCleared removes them. They sit below formatter because attaching an
     * observer can call markTrackedDays straight away.
     */
    private val weeksObserver = Observer<List<CalendarWeekViewModel>> { weeks ->
        markTrackedDays(weeks, getEntries().value)
    }.also { availableDays.observeForever(it) }

    private val entriesObserver = Observer<List<ProgressEntry>> { entries ->
        markTrackedDays(availableDays.value, entries)
    }.also { progressEntriesDistinct.observeForever(it) }

    val hasMyRanking = myRanking.map { it != null }

    /**
     * The content value is ignored. Every emission of trackerContent, null included, yields the
     * same connect-device string.
     */
    val deviceLinkText: LiveData<String?> = trackerContent.map {
        app.getString(R.string.tracker_connect_device)
    }

    // ---------- DEVICE TRACKING ---------------

    internal val deviceTracking = trackerData.map { it?.deviceTracking }

    /**
     * True when a device-tracking block exists or the activity is a partner one.
     */
    val canConnectDevice: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(deviceTracking) { value = computeCanConnectDevice(deviceTracking.value, isPartnerActivity.value) }
        addSource(isPartnerActivity) { value = computeCanConnectDevice(deviceTracking.value, isPartnerActivity.value) }
    }
    /**
     * Counts as connected when the user has at least one device, or for any partner activity.
     */
    val isDeviceConnected: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(deviceTracking) { value = computeDeviceConnected(deviceTracking.value, isPartnerActivity.value) }
        addSource(isPartnerActivity) { value = computeDeviceConnected(deviceTracking.value, isPartnerActivity.value) }
    }

    val isNotPartnerActivity: LiveData<Boolean> = isPartnerActivity.map { it != true }

    val connectLink: LiveData<Uri?> = deviceTracking.map { it?.connectYourDeviceLink }

    /**
     * An inner class so each row can format with the view model's numberFormat and read app
     * strings. Its texts are fixed when the item is built; a later change of amountUnit produces
     * new items through the mediators.
     */
    inner class LeaderboardItem(
        ranking: LeaderboardEntry,
        suffix: String?,
        val isInteractive: Boolean = true,
        val isCurrentUser: Boolean = false,
        isTeamCaptainFlag: Boolean = false
    ) {
        val rank = ranking.rank.toString()
        /**
         * The current user's row reads as the "you" string unless isTeamCaptainFlag is set.
         * Team-board callers pass true, so the real name stays there.
         */
        val displayName = if (isCurrentUser && !isTeamCaptainFlag) getApplication<Application>().getString(R.string.tracker_you) else ranking.displayName
        /**
         * Example: score 1234.5 with suffix "steps" gives "1,234.5 steps" in an English locale; a
         * null or blank suffix gives just "1,234.5".
         */
        val scoreText = "${numberFormat.format(ranking.score)}${if (suffix.isNullOrBlank()) "" else " $suffix"}"
        val avatarUrl = ranking.avatarUrl
        /**
         * Taken from the entry itself, independent of isTeamCaptainFlag.
         */
        val isTeamCaptain = ranking.isTeamCaptain
    }

    /**
     * Carries the constructor arguments so ViewModelProvider can build and retain the instance.
     */
    class Factory(
        private val app: Application,
        private val trackerUri: Uri,
        private val trackerId: Long
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a TrackerViewModel whatever modelClass is asked for; the unchecked cast
            // relies on callers requesting this class.
            return TrackerViewModel(app, trackerUri, trackerId) as T
        }
    }

    // ----- Calendar callback -----
    override fun onDateChanged(date: Date?) {
        // Repeated callbacks for an equal date are ignored, so the typed amount survives them.
        // Date equality is to the millisecond.
        if (selectedDate.value != date) {
            selectedDate.value = date
            inputValue.value = null // Reset the manual input each time another date is selected
        }
    }

    override fun onSelectedIndexChanged(index: Int) {
        // Index into dailyTotals; -1 makes calculateTrackedValue return 0.
        selectedCount.value = index
    }

    override fun onMonthNameChanged(name: String?) {
        _monthName.value = name
    }
    // ----- End calendar callback -----

    @SuppressLint("SimpleDateFormat")
    fun createDateFormat(): java.text.SimpleDateFormat {
        // The pattern comes from a string resource, and SimpleDateFormat uses the default locale.
        // A new formatter is built on every call.
        return java.text.SimpleDateFormat(getApplication<Application>().getString(R.string.tracker_date_format))
    }

    /**
     * Passing null removes the callback, after which partner tracking returns false.
     */
    fun setOpenUriCallback(callback: ((Uri, String?) -> Boolean)?) {
        this.openUriCallback = callback
    }

    fun onExternalTrackingFinished(completed: Boolean) {
        launch(Dispatchers.Main) {
            // On failure nothing is left submitting, and a reload brings the screen back to the
            // loaded state.
            if (!completed) {
                isSubmitting.value = false
                reloadTrackerData()
                return@launch
            }
            // On success the selected date is recorded through trackingCall. With no selected
            // date, nothing is tracked.
            selectedDate.value?.let {
                trackingCall(it)
            }
        }
    }

    fun reloadTrackerData() {
        // Starts another load for the same URI in this scope. The callback repeats the listener's
        // join test on the delivered data.
        repository.loadTrackerData(trackerUri, this) { data: OneData? ->
            if (data != null) {
                val trackerContent = data.content.partnerContent as? PartnerContent.TrackerContent
                if (trackerContent != null && trackerContent.joinActivityLink != null && trackerContent.joinActivityPayload != null) {
                    joinActivityCallback?.invoke()
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine started in this scope, including the loads.
        job.cancel()
        // Forever-observers have no lifecycle, so removing them here is what detaches them from
        // availableDays and progressEntriesDistinct.
        availableDays.removeObserver(weeksObserver)
        progressEntriesDistinct.removeObserver(entriesObserver)
        // Pairs with the getInstance call made when the view model was built.
        repository.release()
    }

    /**
     * Call once per lifecycle owner. The callback runs whenever trackingEvent emits while the
     * owner is active. checkTrackerData is wired to both contentType and trackerData because
     * either may arrive last.
     */
    fun setupObservers(
        lifecycleOwner: LifecycleOwner,
        callback: () -> Unit
    ) {
        trackingEvent.observe(lifecycleOwner, Observer<Unit?> {
            callback()
        })
        val status = trackerResource.status
        status.observe(lifecycleOwner, Observer {
            if (it == TrackerRepository.Status.ERROR) {
                // In this class, trackingEvent is only ever touched through clearValue: here on
                // ERROR, and in checkTrackerData for incomplete one-time data.
                trackingEvent.clearValue()
            }
        })
        contentType.observe(lifecycleOwner, Observer {
            // Uses the status value at that moment. A later change of status alone does not rerun
            // the check.
            checkTrackerData(it, trackerData.value, status.value)
        })
        trackerData.observe(lifecycleOwner, Observer {
            checkTrackerData(contentType.value, it, status.value)
        })
    }

    /**
     * Call from a coroutine on the main thread, since it writes LiveData with setValue. Returns
     * false when no date is selected, when a partner URL or the callback is missing, or when
     * trackingCall gives no success.
     */
    suspend fun track(): Boolean {
        val trackDate = selectedDate.value ?: return false
        // Set before the partner branch, so partner tracking also counts as submitting.
        isSubmitting.value = true
        if (isPartnerActivity.value == true) {
            val content = trackerContent.value ?: return false
            val url = content.targetUrl ?: return false
            // The callback's Boolean is passed back as the result of track.
            return openUriCallback?.invoke(url, content.buttonText) ?: false
        }
        return trackingCall(trackDate) ?: false
    }

    /**
     * Switches to Main because it writes LiveData values directly.
     */
    internal suspend fun trackingCall(date: Date): Boolean? = withContext(Dispatchers.Main) {
        // OneTimeEvent and YesNoDaily always send 1.0. Other types send valueToTrack only when it
        // is positive, so a missing, zero or negative amount returns false before the repository
        // is called.
        val trackDouble = when (contentType.value) {
            OneDataType.OneTimeEvent, OneDataType.YesNoDaily -> {
                valueToTrack.postValue(1.0)
                1.0
            }
            else -> valueToTrack.value?.takeIf { it > 0 }
        } ?: return@withContext false
        // Example: 80.0 before and 100.0 after a successful track fires goalReachedCallback.
        // Starting at 100.0 never fires it again.
        val previousPercent = actualPercent.value ?: 0.0
        // Suspends until the repository answers with success or failure.
        val result = repository.track(date, trackDouble)
        // The pending amount is cleared whatever the result.
        valueToTrack.value = 0.0
        isSubmitting.value = false
        // Read after the repository call, so it reflects whatever values the LiveData graph holds
        // at that point.
        val newPercent = actualPercent.value ?: 0.0
        if (result && previousPercent < 100.0 && newPercent >= 100.0) {
            goalReachedCallback?.invoke()
        }
        result
    }

    fun getEntries(): LiveData<List<ProgressEntry>> {
        return progressEntriesDistinct
    }

    fun getRewardValue(): Reward? {
        return rewardData.value
    }

    fun getAmountUnitText(): String? {
        return trackerContent.value?.amountUnit
    }

    // Returns the formatted daily limit of the amount unit when the daily total exceeds it
    fun getExceededDailyLimit(): String? {
        // Lower-cased with Locale.US, so matching ignores case and does not depend on the device
        // locale. A missing or blank unit returns null.
        val unit = trackerContent.value?.amountUnit
            ?.takeIf { !it.isBlank() }
            ?.lowercase(Locale.US)
            ?: return null
        // The first matching substring wins, checked in the order miles, minutes, steps. Example:
        // unit "Miles" with a strategy mentioning "Bike" gives 112, and without "bike" or
        // "exercise" it gives 32. Other units get Int.MAX_VALUE, so they never exceed.
        val maxValue = when {
            unit.contains("miles") -> {
                val strategy = strategyText.value ?: ""
                if (strategy.contains("bike", true) || strategy.contains("exercise", true)) 112 else 32
            }
            unit.contains("minutes") -> 480
            unit.contains("steps") -> 64000
            else -> Int.MAX_VALUE
        }
        // dailyTotal already includes the pending valueToTrack. Example: "Steps" with 60000
        // tracked that day and 5000 pending makes 65000 > 64000, so "64,000" is returned.
        val total = dailyTotal.value ?: return null
        return if (total > maxValue) numberFormat.format(maxValue) else null
    }

    internal fun buildLeaderboardEntries(
        isTeam: Boolean?,
        top20: LeaderboardType?,
        team: LeaderboardType?,
        suffix: String?
    ): List<LeaderboardItem>? {
        // Team activities use the team board, all others the top-20 board.
        val leaderboardType = if (isTeam == true) team else top20
        val entries = leaderboardType?.leaderboardEntries
        // No board, or a board without entries, returns null rather than an empty list.
        if (leaderboardType != null && !entries.isNullOrEmpty()) {
            val myEntry = leaderboardType.myEntry
            // isCurrentUser is decided by equals against the board's own myEntry.
            return entries.map { entry ->
                LeaderboardItem(entry, suffix, isCurrentUser = myEntry == entry, isTeamCaptainFlag = isTeam == true)
            }
        }
        return null
    }

    // Sums the progress entries per calendar week and per day
    internal fun calculateWeekTotals(weeks: List<CalendarWeekViewModel>?, entries: List<ProgressEntry>?): List<Double> {
        // With no weeks there is nothing to map into, and dailyProgress and totalProgress keep
        // their values.
        if (weeks.isNullOrEmpty()) {
            return emptyList()
        }
        // One total per week, in the same order as weeks, so selectedCount indexes it directly.
        val totals = MutableList(weeks.size) { 0.0 }
        // With no entries, every week totals 0 and totalProgress becomes 0.
        if (entries.isNullOrEmpty()) {
            totalProgress.value = 0.0
            return totals
        }
        // Each week becomes a half-open range from its first day to one day after its last day, so
        // an entry at any time on the last day still falls inside. first() and last() need every
        // week to have at least one day.
        val weekBounds = weeks.map { week ->
            val maxBound = GregorianCalendar.getInstance()
            maxBound.time = week.viewModels.last().calendarDay.date
            maxBound.add(Calendar.DAY_OF_YEAR, 1)
            week.viewModels.first().calendarDay.date to maxBound.time
        }
        // Keyed by the calendar day dates themselves, so calculateDailyTotal needs an equal Date,
        // such as the selected calendar day, to find a value.
        val progressPerDay = LinkedHashMap<Date, Double>()
        var total = 0.0
        for (entry in entries) {
            val startDate = entry.activityStartDateUTC
            // Finds the first week whose range holds the start. Entries outside every week skip
            // the week and day totals but still count toward total.
            val weekIndex = weekBounds.indexOfFirst { it.first <= startDate && startDate < it.second }
            if (weekIndex >= 0) {
                // Scans backwards to book the entry on the latest day whose date is not after its
                // start. Example: days 8 to 14 and an entry during day 9 scan 14, 13 and so on
                // until they stop at 9.
                for (day in weeks[weekIndex].viewModels.reversed()) {
                    val date = day.calendarDay.date
                    if (startDate >= date) {
                        progressPerDay[date] = (progressPerDay[date] ?: 0.0) + entry.value
                        break
                    }
                }
                totals[weekIndex] += entry.value
            }
            total += entry.value
        }
        // These writes go to MutableLiveData that feed dailyTotal and trackedValue. They run
        // inside the dailyTotals mediator on the main thread, where setValue is allowed.
        dailyProgress.value = progressPerDay
        totalProgress.value = total
        return totals
    }

    internal fun buildTeamEntries(leaderboard: Leaderboard?, suffix: String?): List<LeaderboardItem>? {
        // Without a team view, or without the user's own entry, there is no list.
        val teamView = leaderboard?.teamViewLeaderboard ?: return null
        val myEntry = teamView.myEntry ?: return null
        // The user's entry goes first; with no other entries the list holds only that entry.
        val entries = teamView.leaderboardEntries?.toMutableList()?.apply { add(0, myEntry) } ?: listOf(myEntry)
        // All rows are non-interactive. isTeamCaptainFlag stays false, so the user's row shows the
        // "you" string.
        return entries.map { entry ->
            LeaderboardItem(entry, suffix, false, entry == myEntry)
        }
    }

    internal fun createWeeks(targeting: Targeting?, tracking: Tracking?): List<CalendarWeekViewModel> {
        // No availability means no weeks, which makes hasCalendar false and leaves markTrackedDays
        // idle.
        val availability = targeting?.availability ?: return emptyList()
        val startDate = availability.startDate
        // Without tracking data, trackable days begin at the availability start.
        val firstTrackableDate = tracking?.firstTrackableDate ?: startDate
        // A missing start day or end day defaults to 0 or 6.
        return CalendarWeekViewModel.createWeeks(
            startDate,
            availability.endDate,
            firstTrackableDate,
            availability.startDay ?: 0,
            availability.endDay ?: 6
        )
    }

    internal fun computeAlreadyTracked(
        type: OneDataType?,
        isCompleted: Boolean?,
        date: Date?,
        entries: List<ProgressEntry>?
    ): Boolean {
        // OneTimeEvent counts as tracked once completed. YesNoDaily counts as tracked when any
        // entry falls on the same day of the year and year as the selected date, in the default
        // time zone. Every other type is never shown as tracked.
        return when (type) {
            OneDataType.OneTimeEvent -> isCompleted == true
            OneDataType.YesNoDaily -> {
                if (date == null) {
                    false
                } else {
                    val selectedCal = Calendar.getInstance().apply { time = date }
                    // One Calendar is reused for each entry inside firstOrNull, so no new instance
                    // is made per entry.
                    val logCal = Calendar.getInstance()
                    entries?.firstOrNull {
                        logCal.time = it.activityStartDateUTC
                        logCal.get(Calendar.DAY_OF_YEAR) == selectedCal.get(Calendar.DAY_OF_YEAR) &&
                                logCal.get(Calendar.YEAR) == selectedCal.get(Calendar.YEAR)
                    } != null
                }
            }
            else -> false
        }
    }

    private fun getTrackButtonText(
        isPartnerActivity: Boolean?,
        content: PartnerContent.TrackerContent?,
        isTracked: Boolean?
    ): String? {
        // Non-partner activities without an extended description get the standard Track or Tracked
        // label. Otherwise the content's own button text is used, which may be null.
        if (isPartnerActivity != true && (content == null || !content.showExtendedDescription)) {
            val labelId = if (isTracked == true) R.string.tracker_tracked else R.string.tracker_track
            return getApplication<Application>().getString(labelId)
        }
        return content?.buttonText
    }

    internal fun computeCanTrackAgain(isCompleted: Boolean?, type: OneDataType?): Boolean {
        // Only a completed one-time event blocks another track; everything else, including a null
        // type, allows it.
        return type != OneDataType.OneTimeEvent || isCompleted != true
    }

    /**
     * Example: 3.0 stored for the selected day and 2.0 pending give 5.0. With no selected date or
     * no map, only the pending value counts.
     */
    internal fun calculateDailyTotal(date: Date?, progressPerDay: Map<Date, Double>?, addedValue: Double?): Double {
        val value = addedValue ?: 0.0
        if (date != null && progressPerDay != null) {
            return (progressPerDay[date] ?: 0.0) + value
        }
        return value
    }

    internal fun computeDailyTotalVisible(type: OneDataType?, progress: ActivityProgress?): Boolean {
        return progress != null && type == OneDataType.AddAllNumbers
    }

    // Reloads one-time events whose data arrived incomplete
    private fun checkTrackerData(type: OneDataType?, data: OneData?, status: TrackerRepository.Status?) {
        // Runs only once the status is COMPLETE and data exists.
        if (data == null || status != TrackerRepository.Status.COMPLETE) {
            return
        }
        when (type) {
            OneDataType.OneTimeEvent -> {
                // Title, strategy text, short description, availability start and activity target
                // must all be present. The hard cast is reached only after the previous check has
                // found tracker content.
                val isComplete = !data.content.title.isNullOrBlank() &&
                        (data.content.partnerContent as? PartnerContent.TrackerContent)?.let {
                            !it.strategyText.isNullOrBlank() && !it.shortDescription.isNullOrBlank()
                        } == true &&
                        !(data.content.partnerContent as PartnerContent.TrackerContent).strategyText.isNullOrBlank() &&
                        data.targeting?.availability?.startDate != null &&
                        data.activityProgress?.activityTarget != null
                // Incomplete data goes to trackingEvent.clearValue, the same call made for ERROR
                // status.
                if (!isComplete) {
                    trackingEvent.clearValue()
                }
            }
            else -> {
            }
        }
    }

    internal fun computeDeviceConnected(tracking: DeviceTracking?, isPartnerActivity: Boolean?): Boolean {
        // Any linked user device, or a partner activity, counts as connected.
        return !tracking?.userDevices.isNullOrEmpty() || isPartnerActivity == true
    }

    internal fun computeCompleted(progress: ActivityProgress?, type: OneDataType?, percent: Int?): Boolean {
        // Completion comes from the server's progress state, or, for one-time events, from a
        // rounded percentage of exactly 100. Since calculatePercent caps at 100, any raw value
        // from 99.5 up counts.
        return progress?.currentProgress?.progressState == ProgressState.Completed ||
                type == OneDataType.OneTimeEvent && percent != null && percent == 100
    }

    internal fun calculateTrackedValue(
        type: OneDataType?,
        recurrence: Recurrence?,
        total: Double?,
        weekTotals: List<Double>?,
        selectedIndex: Int?,
        teamScore: Double?
    ): Double {
        // A team score from calculateMyScore overrides everything else.
        if (teamScore != null) {
            return teamScore
        }
        // Non-one-time trackers whose recurrence is not Daily, null included, use the selected
        // week. Example: weekTotals [3.0, 7.5] with index 1 gives 7.5; index -1 or missing totals
        // give 0.
        if (type != OneDataType.OneTimeEvent && recurrence != Recurrence.Daily) {
            if (weekTotals.isNullOrEmpty() || selectedIndex == null || selectedIndex == -1) {
                return 0.0
            }
            return weekTotals[selectedIndex]
        }
        // One-time events and daily recurrence use the running total of all entries.
        return total ?: 0.0
    }

    internal fun createGoalLabel(type: OneDataType?, recurrence: Recurrence?, isTeam: Boolean?): String {
        // With no recurrence the label is empty, even for team activities.
        if (recurrence == null) {
            return ""
        }
        // Team activities always get the team-goal label. YesNoDaily and AddAllNumbers use the
        // weekly label only for Weekly recurrence, and other types get an empty label.
        val labelId = if (isTeam == true) {
            R.string.goal_count_label_team_goal
        } else {
            when (type) {
                OneDataType.OneTimeEvent -> R.string.goal_count_label_your_goal
                OneDataType.YesNoDaily, OneDataType.AddAllNumbers ->
                    if (recurrence == Recurrence.Weekly) R.string.goal_count_label_weekly_goal else R.string.goal_count_label_your_goal
                else -> return ""
            }
        }
        return getApplication<Application>().getString(labelId)
    }

    internal fun calculatePercent(value: Double?, goal: Int?): Double {
        // A zero goal or missing inputs give 0 instead of dividing by zero.
        if (goal == null || goal == 0 || value == null) {
            return 0.0
        }
        // Example: 30 of 40 gives 75.0, and 50 of 40 is capped at 100.0.
        return if (goal < value) 100.0 else value / goal * 100
    }

    internal fun createMyRanking(top20: LeaderboardType?, teamEntry: LeaderboardEntry?, suffix: String?): LeaderboardItem? {
        // The team entry gets isTeamCaptainFlag, so it keeps its display name instead of the "you"
        // string.
        if (teamEntry != null) {
            return LeaderboardItem(teamEntry, suffix, isCurrentUser = true, isTeamCaptainFlag = true)
        }
        // Otherwise the top-20 board's own entry is used, shown as "you"; with neither entry the
        // result is null.
        val myEntry = top20?.myEntry ?: return null
        return LeaderboardItem(myEntry, suffix, isCurrentUser = true)
    }

    internal fun computeCanConnectDevice(tracking: DeviceTracking?, isPartnerActivity: Boolean?): Boolean {
        return tracking != null || isPartnerActivity == true
    }

    internal fun computeTabsVisible(canTrack: Boolean?, isNetworkAvailable: Boolean?, tabs: List<TrackerTab>?): Boolean {
        // Nulls count as false. canTrack and the network must both be true, and at least two tabs
        // must exist.
        return canTrack == true && isNetworkAvailable == true && !tabs.isNullOrEmpty() && tabs.size > 1
    }

    internal fun createTeamSizeText(socialTracking: SocialTracking?, entries: List<LeaderboardItem>?): String {
        if (socialTracking != null && entries != null) {
            // Example: 3 team rows and a maximum team size of 5 give "3/5"; the count includes the
            // user's own row.
            return "${entries.size}/${socialTracking.maxTeamSize}"
        }
        return ""
    }

    internal fun calculateMyScore(isTeam: Boolean?, entry: LeaderboardEntry?): Double? {
        // Only team activities yield a score here; personal progress comes from the week totals or
        // the running total.
        return if (isTeam == true && entry != null) entry.score else null
    }

    internal fun computeCanSubmitTracking(tracking: Tracking?, isPartnerActivity: Boolean?): Boolean {
        // Partner activities can always submit; others need both a tracking payload and a tracking
        // URL.
        return isPartnerActivity == true || tracking?.trackingPayload != null && tracking.trackingUrl != null
    }

    private fun computeValueInputVisible(type: OneDataType?, tracking: Tracking?): Boolean {
        return type == OneDataType.AddAllNumbers && tracking != null
    }

    // Marks the calendar days that have a progress entry
    private fun markTrackedDays(weeks: List<CalendarWeekViewModel>?, entries: List<ProgressEntry>?) {
        // Does nothing until both weeks and entries exist; an empty entry list still clears every
        // day.
        if (weeks != null && !weeks.isEmpty() && entries != null) {
            val trackedDates = LinkedHashSet<String>()
            for (entry in entries) {
                // Entries reduce to day strings, so several entries on one day mark it once and
                // the time of day is ignored.
                trackedDates.add(formatter.format(entry.activityStartDateUTC))
            }
            val days = weeks.flatMap { it.viewModels }
            for (day in days) {
                // Every day is set explicitly, so a day whose entries are gone becomes unchecked
                // again.
                day.setChecked(trackedDates.contains(formatter.format(day.calendarDay.date)))
            }
        }
    }

    internal fun computeCanTrack(data: OneData?, hasJoinActivity: Boolean?, isNetworkAvailable: Boolean?): Boolean {
        // Needs network, loaded data and no pending join; a null join flag counts as no join.
        return isNetworkAvailable == true && data != null && hasJoinActivity != true
    }
}

/**
 * Same test as the view model's hasJoinActivity mapping: true only when both link and payload
 * exist, and null content gives false.
 */
internal object JoinActivityPredicate: Function<PartnerContent.TrackerContent?, Boolean> {
    override fun apply(input: PartnerContent.TrackerContent?): Boolean = hasJoinActivity(input)

    private fun hasJoinActivity(content: PartnerContent.TrackerContent?): Boolean {
        return content?.joinActivityLink != null && content.joinActivityPayload != null
    }
}

/**
 * Strategy text with HTML stripped, or null when the content or its text is null.
 */
internal object StrategyTextExtractor: Function<PartnerContent.TrackerContent?, String?> {
    override fun apply(input: PartnerContent.TrackerContent?): String? = extractStrategyText(input)

    private fun extractStrategyText(content: PartnerContent.TrackerContent?): String? {
        return content?.strategyText?.let { it.stripHtml() }
    }
}

/**
 * Null and false both give the list without the leaderboard tab, as the tabs mapping does.
 */
internal object RecordSelector: Function<Boolean?, List<TrackerTab>> {
    override fun apply(input: Boolean?): List<TrackerTab> = selectRecords(input)

    private fun selectRecords(b: Boolean?): List<TrackerTab> {
        return when (b == true) {
            true -> TrackerViewModel.fullTabTypes
            false -> TrackerViewModel.tabsWithoutLeaderboard
        }
    }
}

/**
 * True for any non-null ranking, the same result as hasMyRanking.
 */
internal object NotNullPredicate: Function<LeaderboardItem?, Boolean> {
    override fun apply(input: LeaderboardItem?): Boolean = isNotNull(input)

    private fun isNotNull(item: LeaderboardItem?): Boolean {
        return item != null
    }
}

/**
 * True only for text that is neither null nor blank.
 */
internal object NotBlankPredicate: Function<String?, Boolean> {
    override fun apply(input: String?): Boolean = isNotBlank(input)

    private fun isNotBlank(text: String?): Boolean {
        return text.isNullOrBlank().not()
    }
}

/**
 * True only for a non-null list with at least one item.
 */
internal object HasItemsPredicate: Function<List<LeaderboardItem>?, Boolean> {
    override fun apply(input: List<LeaderboardItem>?): Boolean = hasItems(input)

    private fun hasItems(list: List<LeaderboardItem>?): Boolean {
        return list.isNullOrEmpty().not()
    }
}

/**
 * Same result as HasItemsPredicate: false for null or empty lists.
 */
internal object NonEmptyListPredicate: Function<List<LeaderboardItem>?, Boolean> {
    override fun apply(input: List<LeaderboardItem>?): Boolean = hasEntries(input)

    private fun hasEntries(list: List<LeaderboardItem>?): Boolean {
        return list.isNullOrEmpty().not()
    }
}

/**
 * Recurrence of the activity target, null when progress or target is missing.
 */
internal object RecurrenceExtractor: Function<ActivityProgress?, Recurrence?> {
    override fun apply(input: ActivityProgress?): Recurrence? = extractRecurrence(input)

    private fun extractRecurrence(progress: ActivityProgress?): Recurrence? {
        return progress?.activityTarget?.recurrence
    }
}

/**
 * Null-tolerant read of the device-tracking block.
 */
internal object DeviceTrackingExtractor: Function<OneData?, DeviceTracking?> {
    override fun apply(input: OneData?): DeviceTracking? = extractDeviceTracking(input)

    private fun extractDeviceTracking(data: OneData?): DeviceTracking? {
        return data?.deviceTracking
    }
}

/**
 * Null-tolerant read of the social-tracking block.
 */
internal object SocialTrackingExtractor: Function<OneData?, SocialTracking?> {
    override fun apply(input: OneData?): SocialTracking? = extractSocialTracking(input)

    private fun extractSocialTracking(data: OneData?): SocialTracking? {
        return data?.socialTracking
    }
}

/**
 * Null-tolerant read of the targeting block.
 */
internal object TargetingExtractor: Function<OneData?, Targeting?> {
    override fun apply(input: OneData?): Targeting? = extractTargeting(input)

    private fun extractTargeting(data: OneData?): Targeting? {
        return data?.targeting
    }
}

/**
 * True only for LOADING; null or any other status gives false.
 */
internal object LoadingStatePredicate: Function<TrackerRepository.Status?, Boolean> {
    override fun apply(input: TrackerRepository.Status?): Boolean = isLoading(input)

    private fun isLoading(status: TrackerRepository.Status?): Boolean {
        return status == TrackerRepository.Status.LOADING
    }
}

/**
 * Each poster below is an Observer that recomputes one derived value from its emitted input plus
 * the view model's current values for the other inputs. It writes the result with setValue, so
 * onChanged must run on the main thread. This one takes the content type for daily-total
 * visibility.
 */
private class ActivityProgressPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<OneDataType?> {
    override fun onChanged(type: OneDataType?) {
        liveData.value = viewModel.computeDailyTotalVisible(
            type = type,
            progress = viewModel.activityProgress.value
        )
    }
}

/**
 * Daily-total visibility recomputed from the emitted progress and the current content type.
 */
private class ProgressPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<ActivityProgress?> {
    override fun onChanged(progress: ActivityProgress?) {
        liveData.value = viewModel.computeDailyTotalVisible(
            type = viewModel.contentType.value,
            progress = progress
        )
    }
}

/**
 * canTrack recomputed with the emitted join flag, the current data and the network state.
 */
private class OneDataFlagPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = viewModel.computeCanTrack(
            data = viewModel.trackerData.value,
            hasJoinActivity = b,
            isNetworkAvailable = viewModel.isNetworkAvailable.value
        )
    }
}

/**
 * Submit permission recomputed with the emitted partner flag and the current tracking block.
 */
private class TrackingPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = viewModel.computeCanSubmitTracking(
            tracking = viewModel.tracking.value,
            isPartnerActivity = b
        )
    }
}

/**
 * Leaderboard rows rebuilt with the emitted unit suffix.
 */
private class SearchLeaderboardPoster(
    private val liveData: MediatorLiveData<List<LeaderboardItem>>,
    private val viewModel: TrackerViewModel
): Observer<String?> {
    override fun onChanged(s: String?) {
        liveData.value = viewModel.buildLeaderboardEntries(
            isTeam = viewModel.isTeamActivity.value,
            top20 = viewModel.top20Leaderboard.value,
            team = viewModel.teamLeaderboard.value,
            suffix = s
        )
    }
}

/**
 * Tab visibility recomputed with the emitted canTrack value.
 */
private class FlagsPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = viewModel.computeTabsVisible(
            canTrack = b,
            isNetworkAvailable = viewModel.isNetworkAvailable.value,
            tabs = viewModel.tabs.value
        )
    }
}

/**
 * Calendar weeks rebuilt from the emitted targeting and the current tracking block.
 */
private class TargetingPoster(
    private val liveData: MediatorLiveData<List<Any>>,
    private val viewModel: TrackerViewModel
): Observer<Targeting?> {
    override fun onChanged(targeting: Targeting?) {
        liveData.value = viewModel.createWeeks(
            targeting = targeting,
            tracking = viewModel.tracking.value
        )
    }
}

/**
 * Calendar weeks rebuilt from the emitted tracking block and the current targeting.
 */
private class TrackingTargetingPoster(
    private val liveData: MediatorLiveData<List<Any>>,
    private val viewModel: TrackerViewModel
): Observer<Tracking?> {
    override fun onChanged(tracking: Tracking?) {
        liveData.value = viewModel.createWeeks(
            targeting = viewModel.targeting.value,
            tracking = tracking
        )
    }
}

/**
 * Tab visibility recomputed with the emitted tab list.
 */
private class ListPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<List<TrackerTab>?> {
    override fun onChanged(list: List<TrackerTab>?) {
        liveData.value = viewModel.computeTabsVisible(
            canTrack = viewModel.canTrack.value,
            isNetworkAvailable = viewModel.isNetworkAvailable.value,
            tabs = list
        )
    }
}

/**
 * Goal label rebuilt with the emitted content type.
 */
private class RecurrenceTypePoster(
    private val liveData: MediatorLiveData<String>,
    private val viewModel: TrackerViewModel
): Observer<OneDataType?> {
    override fun onChanged(contentType: OneDataType?) {
        liveData.value = viewModel.createGoalLabel(
            type = contentType,
            recurrence = viewModel.recurrence.value,
            isTeam = viewModel.isTeamActivity.value
        )
    }
}

/**
 * Goal label rebuilt with the emitted recurrence.
 */
private class RecurrencePoster(
    private val liveData: MediatorLiveData<String>,
    private val viewModel: TrackerViewModel
): Observer<Recurrence?> {
    override fun onChanged(recurrence: Recurrence?) {
        liveData.value = viewModel.createGoalLabel(
            type = viewModel.contentType.value,
            recurrence = recurrence,
            isTeam = viewModel.isTeamActivity.value
        )
    }
}

/**
 * One of three posters feeding createGoalLabel. Content type, recurrence or the team flag changing
 * each relabels the goal.
 */
private class RecurrenceFlagPoster(
    private val liveData: MediatorLiveData<String>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(isTeamActivity: Boolean?) {
        liveData.value = viewModel.createGoalLabel(
            type = viewModel.contentType.value,
            recurrence = viewModel.recurrence.value,
            isTeam = isTeamActivity
        )
    }
}

/**
 * The emitted board is used as the top-20 board, but a current team entry still wins in
 * createMyRanking.
 */
private class LeaderboardEntriesPoster(
    private val liveData: MediatorLiveData<LeaderboardItem>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardType?> {
    override fun onChanged(leaderboardType: LeaderboardType?) {
        liveData.value = viewModel.createMyRanking(
            top20 = leaderboardType,
            teamEntry = viewModel.myEntry.value,
            suffix = viewModel.amountUnit.value
        )
    }
}

/**
 * Own ranking rebuilt with the emitted team entry.
 */
private class EntryPoster(
    private val liveData: MediatorLiveData<LeaderboardItem>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardEntry?> {
    override fun onChanged(entry: LeaderboardEntry?) {
        liveData.value = viewModel.createMyRanking(
            top20 = viewModel.top20Leaderboard.value,
            teamEntry = entry,
            suffix = viewModel.amountUnit.value
        )
    }
}

/**
 * Leaderboard rows rebuilt with the emitted top-20 board.
 */
private class LeaderboardPoster(
    private val liveData: MediatorLiveData<List<LeaderboardItem>>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardType?> {
    override fun onChanged(type: LeaderboardType?) {
        liveData.value = viewModel.buildLeaderboardEntries(
            isTeam = viewModel.isTeamActivity.value,
            top20 = type,
            team = viewModel.teamLeaderboard.value,
            suffix = viewModel.amountUnit.value
        )
    }
}

/**
 * Leaderboard rows rebuilt with the emitted team board.
 */
private class SwappedLeaderboardPoster(
    private val liveData: MediatorLiveData<List<LeaderboardItem>>,
    private val viewModel: TrackerViewModel
): Observer<LeaderboardType?> {
    override fun onChanged(type: LeaderboardType?) {
        liveData.value = viewModel.buildLeaderboardEntries(
            isTeam = viewModel.isTeamActivity.value,
            top20 = viewModel.top20Leaderboard.value,
            team = type,
            suffix = viewModel.amountUnit.value
        )
    }
}

/**
 * Here the emitted flag is network availability. The leaderboard flag comes from canTrack.
 */
private class SocialFlagPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(b: Boolean?) {
        liveData.value = viewModel.computeTabsVisible(
            canTrack = viewModel.canTrack.value,
            isNetworkAvailable = b,
            tabs = viewModel.tabs.value
        )
    }
}

/**
 * Device-connect availability from the emitted device-tracking block.
 */
private class DeviceTrackingPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<DeviceTracking?> {
    override fun onChanged(tracking: DeviceTracking?) {
        liveData.value = viewModel.computeCanConnectDevice(
            tracking = tracking,
            isPartnerActivity = viewModel.isPartnerActivity.value
        )
    }
}

/**
 * Device-connect availability from the emitted partner flag.
 */
private class DeviceTrackingFlagPoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(isPartnerActivity: Boolean?) {
        liveData.value = viewModel.computeCanConnectDevice(
            tracking = viewModel.deviceTracking.value,
            isPartnerActivity = isPartnerActivity
        )
    }
}

/**
 * Connected state from the emitted device-tracking block.
 */
private class DeviceRecurrencePoster(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<DeviceTracking?> {
    override fun onChanged(tracking: DeviceTracking?) {
        liveData.value = viewModel.computeDeviceConnected(
            tracking = tracking,
            isPartnerActivity = viewModel.isPartnerActivity.value
        )
    }
}

/**
 * Connected state from the emitted partner flag.
 */
private class DeviceTrackingFlagPoster3(
    private val liveData: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
): Observer<Boolean?> {
    override fun onChanged(isPartnerActivity: Boolean?) {
        liveData.value = viewModel.computeDeviceConnected(
            tracking = viewModel.deviceTracking.value,
            isPartnerActivity = isPartnerActivity
        )
    }
}

/**
 * Daily total recomputed from the emitted per-day map, the selected date and the pending amount.
 */
private class MapPoster(
    private val liveData: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
): Observer<Map<Date, Double>?> {
    override fun onChanged(totals: Map<Date, Double>?) {
        liveData.value = viewModel.calculateDailyTotal(
            date = viewModel.selectedDate.value,
            progressPerDay = totals,
            addedValue = viewModel.valueToTrack.value
        )
    }
}

/**
 * Daily total recomputed with the emitted pending amount.
 */
private class DoublePoster(
    private val liveData: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
): Observer<Double?> {
    override fun onChanged(value: Double?) {
        liveData.value = viewModel.calculateDailyTotal(
            date = viewModel.selectedDate.value,
            progressPerDay = viewModel.dailyProgress.value,
            addedValue = value
        )
    }
}
