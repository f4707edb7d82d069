/*
 * Keeps one shared repository per repoId that loads an activity card's tracker data over HTTP,
 * lets the user join that activity and record progress entries, and publishes the outcome through
 * LiveData. getInstance and release count holders under a class-wide lock, so each getInstance
 * call must be paired with one release. loadTrackerData, join and track each read the current
 * data, make a network call and route the new data through updateData. updateData writes it both
 * to the card's view model and to the data LiveData on the main thread. Status reports LOADING,
 * COMPLETE or ERROR around each request.
 */
package com.prilavik.one.tracking.repository

import com.prilavik.one.logging.AppLogger
import com.prilavik.one.PrilavikOne
import android.net.Uri
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.beust.klaxon.JsonObject
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.common.Logger
import com.prilavik.one.trackers.models.ActivityProgress
import com.prilavik.one.trackers.models.Leaderboard
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.OneDataType
import com.prilavik.one.trackers.models.PartnerContent
import com.prilavik.one.trackers.models.ProgressEntry
import com.prilavik.one.trackers.models.ProgressState
import com.prilavik.one.trackers.models.TrackingData
import com.prilavik.one.utils.StringUtils
import java.util.Date
import java.util.LinkedHashMap
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackerRepository private constructor(private val repoId: Long) {
    companion object {
        private val instances: MutableMap<Long, TrackerRepository> = LinkedHashMap()

        fun getInstance(repoId: Long): TrackerRepository {
            // Lookup and counting happen under one lock, so each repoId gets a single shared instance
            // even when called from several threads.
            val repo = synchronized(TrackerRepository::class) {
                // A newly built instance starts with refs at zero, so the first caller leaves it
                // at one.
                val found = instances[repoId] ?: TrackerRepository(repoId).also { instances[repoId] = it }
                found.refs += 1
                found
            }

            return repo
        }
    }

    // Number of holders of this instance; it is dropped from the cache when this reaches zero.
    private var refs: Int = 0
    /**
     * May be null; data then starts empty and join skips re-reading the card's data after adding
     * it to the plan.
     */
    private val activity = CardRepository.getCard(repoId)

    private val status = MutableLiveData<Status>()
    /**
     * Seeded from the card, so join and track can work before any loadTrackerData call returns.
     */
    private val data = MutableLiveData<OneData?>(activity?.oneData)
    data class TrackerStatusData(val status: LiveData<Status>, val data: LiveData<OneData?>)
    /**
     * Observers of data see a new value only when it differs by equals from the previous one;
     * status is not filtered this way.
     */
    val statusData = TrackerStatusData(status, data.distinctUntilChanged())

    // The app's connectivity when this instance was created.
    val isNetworkAvailable: LiveData<Boolean> = MutableLiveData(PrilavikOne.isOnline())

    /**
     * Set to true after the first loadTrackerData result arrives, whether or not it parsed, and
     * never reset by this class.
     */
    private val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = mutableLoading

    enum class Status {
        COMPLETE,
        LOADING,
        ERROR
    }

    /**
     * Called only for the first loaded result, and only if that result parsed; listeners added
     * later, or after a failed first load, are not called by loadTrackerData.
     */
    private val listeners = mutableSetOf<(OneData) -> Unit>()

    fun addListener(listener: (OneData) -> Unit) {
        listeners.add(listener)
    }

    /**
     * When the last holder releases, the instance leaves the cache and the next getInstance builds
     * a new one with new LiveData and no listeners.
     */
    fun release() {
        synchronized(TrackerRepository::class) {
            refs -= 1
            if (refs == 0) {
                instances.remove(repoId)
            }
        }
    }

    /**
     * Works on a copy() of the payload and stores the enum ordinal, so PUBLIC sends 0 and PRIVATE
     * sends 1; a null payload yields null.
     */
    private fun JsonObject?.withPrivacyFlag(privacy: Privacy): JsonObject? {
        return this?.copy()?.apply {
            map["privacyFlag"] = privacy.ordinal
        }
    }

    // Entries dated today are sent with the current time instead of the given one.
    private fun JsonObject?.withTrackingDetails(type: OneDataType, date: Date, value: Double): JsonObject? {
        // Returns null when the payload has no "details" object, which makes track return false
        // without sending anything; Value is written only for AddAllNumbers trackers.
        return this?.copy()?.apply {
            (map["details"] as? JsonObject)?.let {
                it.map["Date"] = StringUtils.formatDate(if (DateUtils.isToday(date.time)) Date() else date, "i")
                if (type == OneDataType.AddAllNumbers) {
                    it.map["Value"] = value
                }
                it.map["PreserveTime"] = true
            } ?: return null
        }
    }

    enum class Privacy {
        PUBLIC,
        PRIVATE
    }

    /**
     * Returns false with status untouched when there is no data, no tracker content, no join link
     * or no join payload.
     */
    suspend fun join(privacy: Privacy): Boolean {
        val data = this.data.value ?: return false
        val content = data.content.partnerContent as? PartnerContent.TrackerContent ?: return false
        val link = content.joinActivityLink ?: return false
        val payload = content.joinActivityPayload.withPrivacyFlag(privacy) ?: return false
        // postValue is used because join may run off the main thread.
        status.postValue(Status.LOADING)

        val result = HttpHelper.post(
            link.toString(),
            payload.toJsonString(),
            relativePath = false,
            quietly = true
        )
        val response = result.response

        val success = response?.isSuccessful == true
        if (!success) {
            status.postValue(Status.ERROR)
            return success
        }
        // Clearing the link and payload makes any later join call return false at the early
        // checks.
        updateData(data.copy(
            content = data.content.copy(
                partnerContent = content.copy(
                    joinActivityLink = null,
                    joinActivityPayload = null
                )
            )
        ))
        val activityId = data.content.activityId
        CardRepository.addToMyPlan(activityId)
        // Later updates start from the card's data as the plan relabelled it, so tracking keeps it in my plan
        activity?.oneData?.let { updateData(it) }

        // Only reached after a successful post, so this always posts COMPLETE.
        status.postValue(if (success) Status.COMPLETE else Status.ERROR)

        return success
    }

    /**
     * Sets status directly, so it must be called on the main thread; it returns statusData at once
     * and the result arrives later on the main thread.
     */
    fun loadTrackerData(
        uri: Uri,
        scope: CoroutineScope,
        callback: ((data: OneData?) -> (Unit))? = null
    ): TrackerStatusData {
        status.value = Status.LOADING

        scope.launch(Dispatchers.IO) {
            val result = HttpHelper.get(uri.toString(), relativePath = false, quietly = true)

            // A result that is not a JsonResult goes to the ERROR branch and leaves data
            // unchanged.
            if (result is JsonResult) {
                // A failed response and a parse exception both give null, which is then pushed
                // into data and clears what was shown before.
                val data = try {
                    if (result.response?.isSuccessful == true) {
                        OneData.create(result.data.toString())
                    } else {
                        null
                    }
                } catch (ex: Exception) {
                    AppLogger.logInfo("Could not parse activity data: ${ex.message}", ex)
                    null
                }


                withContext(Dispatchers.Main) {
                    updateData(data)

                    status.value = if (data == null) Status.ERROR else Status.COMPLETE

                    if (mutableLoading.value != true) {
                        mutableLoading.value = true

                        data?.let {
                            listeners.forEach {
                                it(data)
                            }
                        }
                    }

                    callback?.invoke(data)
                }
            } else {
                withContext(Dispatchers.Main) {
                    status.value = Status.ERROR
                    callback?.invoke(null)
                }
            }

        }

        return statusData
    }

    /**
     * Runs entirely on the main thread, so status is set with value rather than postValue.
     */
    suspend fun track(date: Date, value: Double): Boolean {
        return withContext(Dispatchers.Main) {
            val data = this@TrackerRepository.data.value ?: return@withContext false
            val tracking = data.tracking ?: return@withContext false
            val trackingUrl = tracking.trackingUrl ?: return@withContext false
            val payload = tracking.trackingPayload.withTrackingDetails(data.type, date, value) ?: return@withContext false
            status.value = Status.LOADING
            val result = HttpHelper.post(
                trackingUrl.toString(),
                payload.toJsonString(),
                relativePath = false,
                quietly = true
            )
            val response = result.response
            val success = response?.isSuccessful == true
            if (!success) {
                // A failed tracking post ends with COMPLETE rather than ERROR and returns false.
                status.value = Status.COMPLETE
                return@withContext success
            }

            // coroutineScope waits for its async child before returning, so the leaderboard fetch
            // finishes here, after the tracking post, and await below returns at once.
            val leaderboard = data.leaderboard?.leaderboardsLink?.let {
                coroutineScope {
                    async {
                        HttpHelper.get(it.toString(), relativePath = false, quietly = true)
                    }
                }
            }

            val type = data.type
            val progress: ActivityProgress? = data.activityProgress

            // Only these three types update local progress; any other type, or missing progress,
            // still returns true with data unchanged.
            val validType = type == OneDataType.OneTimeEvent ||
                    type == OneDataType.YesNoDaily ||
                    type == OneDataType.AddAllNumbers
            if (!validType) {
                AppLogger.logEvent("Don't know how to handle tracker type response value.")
            }
            if (!validType || progress == null) {
                status.value = Status.COMPLETE
                return@withContext success
            }

            val trackingActions = progress.currentProgress.trackingData?.trackingActionList?.toMutableList() ?: mutableListOf()
            // The new entry gets a random id and the date exactly as given, without the "today"
            // substitution used in the payload.
            trackingActions.add(ProgressEntry(Random.nextInt(), value, date, null))
            // A OneTimeEvent becomes Completed on its first entry; the other types keep whatever
            // state they already had.
            val newState = if (data.type == OneDataType.OneTimeEvent)
                ProgressState.Completed
            else
                progress.currentProgress.progressState

            val currentLeaderboard = leaderboard?.await() as? JsonResult
            // Falls back to the existing leaderboard when there is no link or the fetch did not
            // give a JsonResult.
            val leaderboardData = currentLeaderboard?.let { Leaderboard.create(it.data.toString()) } ?: data.leaderboard
            val newTrackingData = progress.currentProgress.trackingData?.copy(trackingActionList = trackingActions)
                ?: TrackingData(trackingActions)

            val updatedData = data.copy(
                activityProgress = progress.copy(
                    currentProgress = progress.currentProgress.copy(
                        trackingData = newTrackingData,
                        progressState = newState
                    )
                ),
                leaderboard = leaderboardData
            )

            updateData(updatedData)

            // Also true for a non-OneTimeEvent whose state was already Completed, so each such
            // entry calls completeActivity again.
            if (newState == ProgressState.Completed) {
                CardRepository.completeActivity(data.content.activityId)
            }

            status.value = Status.COMPLETE

            return@withContext success
        }
    }

    /**
     * The view model is written on the calling thread, while the LiveData is set on the main
     * thread.
     */
    private suspend fun updateData(data: OneData?) {
        activity?.definition?.viewModel?.oneData = data

        withContext(Dispatchers.Main) {
            this@TrackerRepository.data.value = data
        }
    }
}
