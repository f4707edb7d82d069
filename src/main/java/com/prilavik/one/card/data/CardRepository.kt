/*
 * Keeps an app-wide pool of cards keyed by card id, plus a set of streams (updates, tasks, search,
 * profile, bookmarks, activities) that each hold only an ordered list of card ids. A stream's
 * refresh fetches JSON through HttpHelper, parseCards writes every parsed card into the pool under
 * repositoryLock and returns the ids, and the stream sets those ids on the main thread. Each
 * stream's cards LiveData is a mediator that recomputes its list whenever its ids, the pool, the
 * selected card or the completed card ids change. Dismissal, bookmarking, plan and completion
 * calls change the pool or those exclusion sources, so the change reaches every stream through the
 * mediators. Pool writes that notify observers run on the main thread; the stream set is guarded
 * by streamLock and holds streams weakly.
 */
package com.prilavik.one.card.data

import android.app.NotificationManager
import android.content.Context
import androidx.annotation.UiThread
import com.prilavik.one.logging.AppLogger
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.Card
import com.prilavik.one.app.CardDefinition
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.Result
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.utils.SecurePreferences
import java.net.URLEncoder
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Repository that represents the state of the card collection.
 * As cards are loaded they are added to a pool with card data indexed by ID.
 * Card order and grouping is decided by one or several instances of a [List] of [Card].
 * For each group of cards there is an instance of [LiveData], from which card data can be retrieved and observed.
 */
object CardRepository {
    // region Members

    private val repositoryLock: Mutex = Mutex()

    /**
     * Single store of card objects; streams resolve their ids against it. Writers usually mutate
     * the map in place and then assign it back to value, which is what notifies observers; a write
     * without that assignment stays silent until the next one. Only clearCards and
     * addToMyPlan(fromSchedule) put a different map here.
     */
    private var cardPool = MutableLiveData<MutableMap<Long, Card>>(mutableMapOf())
    /**
     * Definition cache keyed by definition id, filled by loadCardDefinitions (which empties it
     * first) and by getCardDefinition on a cache miss.
     */
    private val cardDefinitions: MutableMap<String, CardDefinition> = mutableMapOf()
    /**
     * Any card held here is left out of every stream by filterCards; removeCardCoroutine sets it
     * to hide a card while its dismissal is pending.
     */
    private val selectedCard = MutableLiveData<Card>()
    /**
     * Repository-wide search results behind getCards(); startSearch and clearCardList cast it back
     * to MutableLiveData, which works because CardListLiveDataFactory creates that type.
     */
    private val cardsLiveData: LiveData<List<Card>> by lazy(CardListLiveDataFactory)

    /**
     * True only while startSearch has a request in flight; declared read-only but cast to
     * MutableLiveData inside startSearch.
     */
    private val isLoading: LiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Card ids (not activity ids) recorded by completeActivity(activityId); stays null until the
     * first completion, which filterCards treats as nothing excluded.
     */
    private val completedActivities = MutableLiveData<MutableSet<Long>>()
    /**
     * Keyed "projectId:activityId"; starts as an empty set and is mutated in place.
     */
    private val completedActivityKeys = MutableLiveData<MutableSet<String>>(HashSet())
    /**
     * Activity ids put into the plan by addToMyPlan; parseCards reads it to keep one cached card
     * per such activity and drops an id once a card with category "MyPlan" arrives for it.
     */
    private val myPlanActivityIds = mutableSetOf<String>()
    /**
     * Serializes completeActivity(activityId) calls so two completions cannot both read and
     * replace the completed set at once; it is separate from repositoryLock.
     */
    private val pendingActivitiesLock = Mutex()
    /**
     * Plain monitor for activeStreams; callers copy the streams they need inside the block and
     * call the suspending refresh() outside it.
     */
    private val streamLock = Any()
    /**
     * Weak set: a stream stays listed only while something else still references it, such as a
     * caller holding the StreamCard from getStream.
     */
    private val activeStreams: MutableSet<InstanceBase<*>> = Collections.newSetFromMap(WeakHashMap<InstanceBase<*>, Boolean>())
    /**
     * Keyed by ViewModel; a listener is removed when the ViewModel that registered it is cleared
     * (the callback usually holds the ViewModel, so the weak key alone would never let it go).
     */
    private val removeListeners: WeakHashMap<ViewModel, (Long, Int) -> Unit> = WeakHashMap()

    // endregion

    // region Card pool functions.

    // Removes the given card from the pool, meaning all streams that use it will have the card removed as well.
    private fun removeCardFromPool(card: Card?) {
        // With no pool value nothing happens. Listeners get the card id and code 1 once the card
        // has actually left the pool; removeCardCoroutine sends 0 when a card is only hidden
        // behind an undo snackbar.
        val localValue = cardPool.value ?: return
        card?.let {
            localValue.remove(it.cardId)
            cardPool.value = localValue
            removeListeners.values.forEach { listener -> listener(it.cardId, 1) }
        }
    }

    // Removes the given card from the pool on the main thread.
    suspend fun removeCard(card: Card?) {
        // Switches to Main because removeCardFromPool assigns cardPool.value, which must happen on
        // the main thread.
        withContext(Dispatchers.Main) {
            removeCardFromPool(card)
        }
    }

    /**
     * Empties the current map in place without assigning value, so observers are not told;
     * clearCards follows this with a fresh empty map on the main thread.
     */
    private suspend fun purgeCardsCoroutine() {
        repositoryLock.withLock {
            cardPool.value?.clear() // Clear the card cache
        }
    }

    /**
     * Only the updates and tasks streams are refreshed; the others keep their ids until their own
     * refresh runs.
     */
    suspend fun refreshStreamsCoroutine() {
        synchronized(streamLock) { activeStreams.filter { it.type == StreamType.UpdatesType || it.type == StreamType.TasksType } }
            .forEach { it.refresh() }
    }

    /**
     * Must run on the main thread because it assigns selectedCard.value. A repeat call for the
     * card already selected returns at once, so a second dismiss of the same card while its
     * snackbar shows does nothing; an id missing from the pool gives null, which either matches a
     * null selection and returns or clears the selection.
     */
    private fun removeCardCoroutine(cardId: Long, silent: Boolean)
    {
        val card = getCard(cardId)
        if (card == selectedCard.value)
            return

        // Setting the selection hides the card from every stream through the mediators before the
        // pool is touched, so undo only needs to clear the selection again.
        selectedCard.value = card

        val selected = selectedCard.value
        if (selected != null) {
            // Non-silent path: the card leaves the pool at once and the selection is cleared with
            // postValue, without a snackbar or server call.
            if (!silent) {
                removeCardFromPool(selectedCard.value)
                selectedCard.postValue(null)
            } else {
                // Silent path: listeners get code 0, then a 3000 ms snackbar is shown. Its first
                // action removes the card from the pool, clears the selection only if it still
                // holds this card, and sends the dismiss call; the action paired with the undo
                // label only clears the selection, and the card reappears because it never left
                // the pool.
                removeListeners.values.forEach { listener -> listener.invoke(selected.cardId, 0) }
                MessageQueue.showSnackRes(R.string.snack_successfully_dismissed, 3_000, {
                    removeCardFromPool(selected)
                    if (selectedCard.value == selected) selectedCard.value = null

                    doDismissCall(cardId)
                }, R.string.snack_undo_dismissal, {
                    if (selectedCard.value == selected) selectedCard.value = null
                })
            }

            // Remove push notification, if it is from this card
            val mNotificationManager = PrilavikOne.appContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification id is the card id's hashCode, which for a Long is (value xor (value
            // ushr 32)).toInt(); for id 5 that is 5. This runs in both paths, as soon as the
            // snackbar has been shown.
            mNotificationManager.cancel(selected.cardId.hashCode())
        }
    }

    /**
     * Dismisses the card with an undo snackbar; the server is told once the snackbar goes away
     * without an undo.
     */
    @UiThread
    fun dismissCard(cardId: Long) = removeCardCoroutine(cardId, true)

    // Resumes the waiting continuation unless it is no longer active
    private class ResumeIfActiveBlock<T>(private val continuation: CancellableContinuation<T?>): () -> Unit {
        // Used for both the "no" button and the dismiss action of the retry alerts, so either can
        // fire after the other.
        override fun invoke() = resumeIfActive()

        // The isActive check stops a second resume, which a continuation does not allow; resuming
        // with null hands the caller no data.
        private fun resumeIfActive() {
            if (continuation.isActive) continuation.resume(null)
        }
    }

    // Adds the given card to the given stream, keeping the stream sorted by card date.
    private fun insertCardIntoStream(
        cardPoolMap: MutableMap<Long, Card>,
        streamInstance: InstanceBase<*>?,
        card: Card?
    ) {
        // Nulls and ids already in the stream are ignored. The stream stays newest first: the card
        // goes before the first card with an older date, or at the end if none is older. Dates
        // [30, 20, 10] with a new card dated 25 give [30, 25, 20, 10]; a card dated 5 is appended.
        // The list is changed in place and posted, so callers need not be on the main thread.
        if (streamInstance == null || card == null) return
        val currentCardIds = streamInstance.cardIds.value ?: mutableListOf()
        val cardId = card.cardId
        if (currentCardIds.contains(cardId)) return
        val cardList = currentCardIds.mapNotNull { cardPoolMap[it] }
        val index = cardList.indexOfFirst { it.cardDate < card.cardDate }
        if (index >= 0) {
            currentCardIds.add(index, cardId)
        } else {
            currentCardIds.add(cardId)
        }
        streamInstance.cardIds.postValue(currentCardIds)
    }

    // Adds card to the pool.
    private suspend fun addCardToPool(card: Card?, updatePool: Boolean = true) {
        // With updatePool false the card is stored without notifying observers until a later
        // assignment to value.
        withContext(Dispatchers.Main) {
            val pool = cardPool.value ?: return@withContext
            if (card == null) return@withContext
            pool[card.cardId] = card
            if (updatePool) cardPool.value = pool
        }
    }

    // Adds the given cards to the pool.
    private suspend fun addCardsToPool(cards: List<Card?>) {
        // Writes every non-null card first and assigns value once, so observers recompute one time
        // for the whole batch.
        withContext(Dispatchers.Main) {
            val pool = cardPool.value ?: return@withContext
            cards.filterNotNull().forEach { pool[it.cardId] = it }
            cardPool.value = pool
        }
    }

    /**
     * saveMetaData is passed as addOrReplaceCard's replacePool, so true stores the card and
     * notifies observers; loadCard passes true, addCardToHub uses the silent default.
     */
    private suspend fun persistCardState(card: Card, saveMetaData: Boolean = false) {
        addOrReplaceCard(card, saveMetaData)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun addOrReplaceCard(card: Card, replacePool: Boolean = false) {
        withContext(Dispatchers.Main) {
            val pool = cardPool.value ?: run {
                AppLogger.logError("Card pool is null. Shouldn't happen, as it's being initialized with an empty map and never set to anything else.")
                return@withContext
            }

            pool[card.cardId] = card

            if (replacePool) {
                cardPool.value = pool
            }
        }
    }

    /**
     * Each card is written silently, then a single self-assignment of value notifies observers
     * once for the whole list; null entries are skipped.
     */
    suspend fun addOrReplaceCards(cards: List<Card?>) {
        withContext(Dispatchers.Main) {
            cards.forEach { card ->
                if (card != null) {
                    addOrReplaceCard(card, false)
                }
            }
            cardPool.value = cardPool.value
        }
    }

    /**
     * Runs under repositoryLock. A card whose id is already pooled is not replaced, but the passed
     * card's date is still used for its position. If no updates stream exists, a new one is
     * created and registered, and its constructor starts a full refresh.
     */
    suspend fun addCardToHub(card: Card) = repositoryLock.withLock {
        // Persist the card if the pool doesn't know it yet
        cardPool.value?.get(card.cardId) ?: persistCardState(card)

        // Insert the card into the updates stream, creating that stream if needed
        cardPool.value?.run {
            // Inserts in date order, so the hub card lands among the existing update cards rather
            // than at the top.
            insertCardIntoStream(
                this,
                synchronized(streamLock) { activeStreams.find { it.type == StreamType.UpdatesType } ?: UpdatesInstance().also { new ->
                    activeStreams.add(
                        new
                    )
                } },
                card
            )
        } ?: run {
            //Broken invariant
            AppLogger.logWarning("This should not happen. cardPool LiveData should have a non-null value.")
        }
    }

    // endregion

    private fun shouldRefreshHub(): Boolean {
        // The RefreshTime entry is removed on every call. The older of the two stored times
        // decides, and a missing time reads as 0, which always forces a refresh. With hub
        // 1_000_000, tasks 1_600_000 and now 1_950_000, elapsed is 950_000, above 900_000, so the
        // hub is refreshed.
        SecurePreferences.edit {
            remove("RefreshTime")
        }

        // Use the oldest (minimum) of the two timestamps.
        val lastMillis = minOf(
            SecurePreferences.getLong("com.prilavik.one.HUB_REFRESH_TIME", 0),
            SecurePreferences.getLong("com.prilavik.one.TASKS_REFRESH_TIME", 0)
        )

        val nowMillis = System.currentTimeMillis()
        val elapsed = nowMillis - lastMillis

        // 15 minutes.
        return elapsed > 900000
    }

    /**
     * The when is exhaustive over the sealed type, so a new StreamType needs a branch here. The
     * add is not locked here; getStream calls this inside its streamLock block. Every type but
     * search starts loading as soon as it is constructed.
     */
    private fun createStream(streamType: StreamType): InstanceBase<*> {
        val streamInstance: InstanceBase<*> = when (streamType) {
            is StreamType.UpdatesType -> UpdatesInstance()
            is StreamType.TasksType -> TasksInstance()
            is StreamType.SearchType -> SearchInstanceImpl(streamType)
            is StreamType.ProfileStream -> ProfileInstance(streamType)
            is StreamType.BookmarksType -> BookmarksInstance()
            is StreamType.ActivitiesType -> ActivitiesInstance()
        }
        activeStreams.add(streamInstance)
        return streamInstance
    }

    // Fetches the card with the given id in the background and adds it to the pool.
    private fun startFetchingCard(cardId: Long): Job = GlobalScope.launch {
        // A failed load or unparseable JSON ends the job quietly; on success the pooled card is
        // replaced and observers are told through the pool assignment.
        val json = loadCardData(cardId, false) ?: return@launch
        val card = Card.create(json) ?: return@launch
        addCardToPool(card)
        // the lists that show the card took the new one in place of the old: its rows redraw
        withContext(Dispatchers.Main) { card.notifySubscribers() }
    }

    // Checks to see if a given card is bookmarked.
    fun isCardBookmarked(cardId: Long): Boolean {
        // False for any card that is not in the pool, whatever the server holds.
        val card = getCard(cardId)
        return card != null && card.isFavorite
    }

    // Refreshes all active streams if they have not been refreshed recently.
    fun refresh() {
        // Refreshes every active stream in the background, only when shouldRefreshHub finds the
        // stored times older than 15 minutes.
        if (shouldRefreshHub()) {
            GlobalScope.launch {
                synchronized(streamLock) { activeStreams.toList() }.forEach { it.refresh() }
            }
        }
    }

    /**
     * Same object as isLoading, so it follows startSearch requests only.
     */
    fun getState(): LiveData<Boolean> = isLoading

    // Fetch card data from server.
    suspend fun loadCardData(id: Long, refresh: Boolean): JSONObject? {
        // Every call clears the seen-card entry, including each retry. The refresh flag does not
        // change the request; it is only passed on to the retry.
        SecurePreferences.edit {
            remove("com.prilavik.one.CardManager.SEEN_CARD_IDS")
        }

        // A VoidResult is taken as a timeout; any other result is answered at once.
        val result = HttpHelper.get("cards/card/$id/")
        // Any result other than a timeout resolves immediately. Data is returned only for a
        // successful JsonResult, otherwise null.
        if (result !is VoidResult) {
            return if (result.response?.isSuccessful == true) (result as? JsonResult)?.data else null
        }

        // The request timed out, so let the user decide whether to retry.
        return suspendCancellableCoroutine { continuation ->
            MessageQueue.showAlertRes(
                R.string.error_card_data_timeout,
                R.string.error_card_data_timeout_message,
                R.string.yes_text,
                { GlobalScope.launch { continuation.resume(loadCardData(id, refresh)) } },
                R.string.no_text,
                ResumeIfActiveBlock(continuation),
                dismiss = ResumeIfActiveBlock(continuation)
            )
        }
    }

    /**
     * Needs a pool value. Pooled cards are copied straight into the result; the rest go to the
     * ArrayList overload, which Kotlin picks here because missingCardIds is an ArrayList. For ids
     * [1, 2, 3] with only 2 pooled, 1 and 3 are fetched, and if 3 fails the result is {1, 2}.
     */
    suspend fun getCards(cardIds: List<Long>): MutableMap<Long, Card?> {
        // Optimistically try and fetch data

        val missingCardIds = arrayListOf<Long>()
        val cardData = cardPool.value!!
        val result = mutableMapOf<Long, Card?>()
        for (id in cardIds) {
            if (cardData[id] == null) {
                missingCardIds.add(id)
            } else {
                result[id] = cardData[id]
            }
        }

        val missingCards = getCards(missingCardIds)
        result.putAll(missingCards)
        return result
    }

    /**
     * Cards are fetched one after another, so total time is the sum of all loads, and each may
     * wait on a timeout alert.
     */
    suspend fun getCards(cardIds: ArrayList<Long>): MutableMap<Long, Card> {
        val result = mutableMapOf<Long, Card>()

        for (cardId in cardIds) {
            // This query suspends until a result is found
            val card = fetchCard(cardId, false)
            // Ids for which no card can be loaded are dropped, so the result can hold fewer
            // entries than were asked for.
            if (card != null) result[cardId] = card
        }

        return result
    }

    /**
     * A pooled card is returned without any request unless ignoreCache is set; needs a pool value.
     */
    suspend fun fetchCard(cardId: Long, ignoreCache: Boolean): Card? {
        val cardData = cardPool.value!!
        if (cardData[cardId] == null || ignoreCache) {
            return (loadCard(cardId, ignoreCache))
        }

        return cardPool.value!![cardId]
    }

    /**
     * Returns null if the data cannot be loaded or Card.create rejects it.
     */
    private suspend fun loadCard(cardId: Long, ignoreCache: Boolean): Card? {
        val cardJson = loadCardData(cardId, ignoreCache) ?: return null
        var card = Card.create(cardJson) ?: return null
        // With ignoreCache the fresh card is returned without entering the pool.
        if (!ignoreCache) {
            // Stores the card and notifies observers, so streams holding this id switch to the new
            // object.
            persistCardState(card, true)
            // The pool is keyed by the id the card carries; a card stored under another id is
            // returned as loaded.
            card = cardPool.value?.get(cardId) ?: card
        }

        return card
    }

    /**
     * The cache is emptied first. A JSONException stops at the failing entry and keeps the
     * definitions parsed before it; entries Card definitions cannot be built from are skipped.
     */
    fun loadCardDefinitions(definitions: JSONArray) {
        cardDefinitions.clear()
        try {
            for (idx in 0 until definitions.length()) {
                val json = definitions.getJSONObject(idx)
                val cardDefinition = CardDefinition.create(json)
                cardDefinition?.let {
                    cardDefinitions[it.id] = it
                }
            }
        } catch (exception: JSONException) {
            val message = exception.message
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, exception, message ?: "")
            AppLogger.error(message, exception)
        }
    }

    // Parses a json object into card objects.
    private suspend fun parseCards(cardListObject: JSONObject): MutableList<Long>? {
        // The whole parse runs under repositoryLock so it cannot interleave with addCardToHub,
        // toggleCardBookmarked or addToMyPlan. Ids come back in JSON order. Any JSONException
        // drops the whole batch: nothing enters the pool and null is returned, so the stream keeps
        // its old ids.
        return repositoryLock.withLock {
            try {
                val cardsJson = cardListObject.getJSONArray("List")
                val cardIdList = mutableListOf<Long>()
                val cachedActivityIds = mutableSetOf<String>()
                val cards = (0 until cardsJson.length()).map {
                    Card.create(cardsJson.getJSONObject(it))?.let { card ->
                        cardIdList.add(card.cardId)
                        // A card's id is added before the plan check, so a dropped card's id still
                        // comes back; it shows in a stream only if the pool already holds a card
                        // with that id.
                        val data = card.oneData
                        if (data != null) {
                            val activityId = data.content.activityId
                            // With activity A in the plan set, a batch [A Discover, A MyPlan]
                            // turns the first into "MyPlanCached" and drops the second, and A
                            // stays in the set. A batch [A MyPlan, A Discover] keeps the first and
                            // removes A from the set, so the second is kept unchanged.
                            if (myPlanActivityIds.contains(activityId)) {
                                // Only the first card of an activity that was added to the plan is kept.
                                if (cachedActivityIds.contains(activityId)) return@let null
                                if (data.content.categoryType == "MyPlan") {
                                    myPlanActivityIds.remove(activityId)
                                } else {
                                    card.definition.viewModel.setOneData(data.copy(
                                        content = data.content.copy(categoryType = "MyPlanCached", categoryLabel = "")
                                    ))
                                    cachedActivityIds.add(activityId)
                                }
                            }
                        }
                        card
                    }
                }
                // Null entries from dropped or unparseable cards are skipped, and observers are
                // told once for the batch.
                addCardsToPool(cards)
                cardIdList
            } catch (exception: JSONException) {
                InsightsLogger.logError(ErrorType.DATA_CONTRACT, exception, "Could not parse cards.")
                AppLogger.error("Could not parse cards.", exception)
                null
            }
        }
    }

    // Parses a json object into card objects for search results.
    private suspend fun parseSearchResults(cardListObject: JSONObject): List<Card>? {
        // Results are not added to the pool. A pooled card is reused for a matching id; otherwise
        // a new card is built from the result JSON. optLong gives 0 when "Id" is missing. A parse
        // error returns null, which startSearch posts as the result list.
        val cardList = mutableListOf<Card>()
        try {
            // A zero count returns the empty list without reading "List".
            if (cardListObject.getInt("Count") == 0) return cardList
            val cardArray = cardListObject.getJSONArray("List")
            for (idx in 0 until cardArray.length()) {
                val resultCard = cardArray.getJSONObject(idx)
                val card = getCard(resultCard.optLong("Id")) ?: Card.create(resultCard, false)
                if (card != null) cardList.add(card)
            }
        } catch (exception: JSONException) {
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, exception, "Couldn't parse search results")
            AppLogger.error("Couldn't parse search results", exception)
            return null
        }

        return cardList
    }

    /**
     * Recomputes the combined value of [stream] whenever its cards, the selected card,
     * the card pool or the completed card IDs change.
     */
    private fun observeStreamSources(stream: InstanceBase<*>, mediator: MediatorLiveData<List<Card>>) {
        // Each callback passes its own fresh value and reads the other three from their current
        // values. Sources only deliver while the mediator has an active observer.
        mediator.addSource(stream.cardIds) { cards ->
            mediator.value = stream.filterCards(cards, selectedCard.value, cardPool.value, completedActivities.value)
        }
        mediator.addSource(selectedCard) { card ->
            mediator.value = stream.filterCards(stream.cardIds.value, card, cardPool.value, completedActivities.value)
        }
        mediator.addSource(cardPool) { pool ->
            mediator.value = stream.filterCards(stream.cardIds.value, selectedCard.value, pool, completedActivities.value)
        }
        mediator.addSource(completedActivities) { removed ->
            mediator.value = stream.filterCards(stream.cardIds.value, selectedCard.value, cardPool.value, removed)
        }
    }

    /**
     * Runs on the main thread because it uses setValue. A failed parse leaves the old ids but
     * still reports DONE.
     */
    private suspend fun refreshProfile(profile: ProfileInstance, result: Result<*>) {
        parseCards((result as JsonResult).data)?.let(profile.cardIds::setValue)
        // loadingData starts false and every assignment in this file sets it to true, here once a
        // load has finished.
        profile.loadStateData.value = LoadState.DONE
        profile.loadingData.value = true
    }

    /**
     * Same steps as refreshProfile, for a search stream.
     */
    private suspend fun refreshSearch(searchInstance: SearchInstanceImpl, result: Result<*>) {
        parseCards((result as JsonResult).data)?.let(searchInstance.cardIds::setValue)
        searchInstance.loadStateData.value = LoadState.DONE
        searchInstance.loadingData.value = true
    }

    /**
     * postValue is used because this coroutine runs off the main thread. isLoading returns to
     * false on every outcome, including a timeout.
     */
    private fun startSearch(query: String) {
        GlobalScope.launch {
            val loading = isLoading as MutableLiveData<Boolean>
            loading.postValue(true)
            val any = withContext(Dispatchers.Default) { HttpHelper.get(
                "/cards/search/?q=${URLEncoder.encode(query, "UTF-8")}&count=25&skip=0"
            ) }
            // Works because CardListLiveDataFactory builds a MutableLiveData.
            val results = getCards() as MutableLiveData<List<Card>>
            // A timeout asks whether to retry, and "yes" calls search, which also refreshes search
            // streams again; any other non-JSON result posts an empty list.
            when (any) {
                is VoidResult -> MessageQueue.showAlertRes(
                    R.string.error_search_timeout,
                    R.string.error_search_timeout_retry,
                    R.string.yes_text,
                    { search(query) },
                    R.string.no_text
                )
                is JsonResult -> results.postValue(parseSearchResults(any.data))
                else -> results.postValue(emptyList())
            }
            loading.postValue(false)
        }
    }

    // region Public card operations.

    // Fetches the given card on the main thread if it's missing or a refresh is requested.
    fun refreshCard(cardId: Long, refresh: Boolean): Job = GlobalScope.launch(Dispatchers.Main) {
        // Runs on the main thread; the returned Job ends once the fetch has been started, not when
        // the card has arrived.
        if (refresh || getCard(cardId) == null) startFetchingCard(cardId)
    }

    /**
     * Two paths run: the repository-wide search that feeds getCards() and getState(), and a
     * refresh of each registered search stream.
     */
    fun search(query: String) {
        // The repository-wide results behind getCards() and getState().
        startSearch(query)
        GlobalScope.launch {
            // The stream list is copied under the lock; the query is set and refresh runs on the
            // main thread because both use setValue.
            synchronized(streamLock) { activeStreams.filterIsInstance<SearchInstanceImpl>() }.forEach { instance ->
                withContext(Dispatchers.Main) {
                    instance.query.value = query
                    instance.refresh()
                }
            }
        }
    }

    /**
     * Marks a card as bookmarked (or removed from bookmarks) for the given card id.
     * @param isBookmarked whether the card should be bookmarked or removed from bookmarks.
     * @param cardId the id of the card to update.
     *
     * @return if bookmark status was changed successfully or not.
     */
    suspend fun toggleCardBookmarked(isBookmarked: Boolean, cardId: Long): Boolean {
        // True posts the card id to the favorites path, false deletes it there. A failed request
        // returns false before anything local changes.
        val response = if (!isBookmarked) {
            HttpHelper.delete(CardEndpoints.favoritesPath, cardId)
        } else HttpHelper.post(CardEndpoints.favoritesPath, cardId)
        val success = response.response?.isSuccessful == true
        if (!success) return success
        // A card that is not pooled still reports success but no local state or stream changes.
        val card = getCard(cardId) ?: return success
        card.isFavorite = isBookmarked

        repositoryLock.withLock {
            // With no bookmarks stream the insert is a no-op and the removal is skipped.
            val bookmarkStream = synchronized(streamLock) { activeStreams.firstOrNull { it.type == StreamType.BookmarksType } }
            val bookmarkedCard = getCard(cardId)
            if (isBookmarked) {
                val cardPoolMap = cardPool.value ?: return success
                insertCardIntoStream(cardPoolMap, bookmarkStream, bookmarkedCard)
            } else if (bookmarkStream != null) {
                // The stream's list is changed in place and then posted so observers see the
                // removal.
                bookmarkStream.cardIds.value?.remove(cardId)
                bookmarkStream.cardIds.postValue(bookmarkStream.cardIds.value)
            }
        }
        return success
    }

    /**
     * One listener per ViewModel; a second call replaces the first. The closeable runs when the
     * ViewModel is cleared, removing the entry.
     */
    fun addRemoveListener(viewModel: ViewModel, callback: (Long, Int) -> Unit) {
        removeListeners[viewModel] = callback
        viewModel.addCloseable { removeListeners.remove(viewModel) }
    }

    /**
     * Runs under repositoryLock. Pool {7: A, 9: A, 12: B} with activity A loses 7 and 9, then gets
     * 7 back with category "MyPlanCached", so only one card of the activity stays. The first match
     * follows the map's iteration order. The pool is mutated on the calling thread and only
     * assigned on the main thread.
     */
    suspend fun addToMyPlan(activityId: String) {
        repositoryLock.withLock {
            cardPool.value?.let { pool ->
                val cardsWithSameActivity = pool.filter { it.value.oneData?.content?.activityId == activityId }
                if (cardsWithSameActivity.isNotEmpty()) {
                    cardsWithSameActivity.forEach { pool.remove(it.key) }
                    val card = cardsWithSameActivity.values.first()

                    // Recorded so later parses of the same activity keep a single cached card.
                    myPlanActivityIds.add(activityId)

                    val data = card.oneData
                    if (data != null) {
                        val cachedData = data.copy(
                            content = data.content.copy(categoryType = "MyPlanCached", categoryLabel = "")
                        )
                        card.definition.viewModel.setOneData(cachedData)
                        pool[card.cardId] = card
                        withContext(Dispatchers.Main) {
                            cardPool.value = pool
                        }
                    }
                }
            }
        }
    }

    /**
     * The given map object itself becomes the pool, so later pool writes change it.
     */
    fun addToMyPlan(fromSchedule: MutableMap<Long, Card>) {
        GlobalScope.launch(Dispatchers.Main) {
            cardPool.value = fromSchedule
        }
    }

    /**
     * Streams dropped from the set keep their own ids, but no longer get refreshes or hub inserts;
     * getStream creates new ones. The pool is emptied in place, then replaced by a new empty map
     * on the main thread, and the seen-card entry is removed at once.
     */
    fun clearCards() {
        selectedCard.postValue(null)
        synchronized(streamLock) { activeStreams.clear() }
        GlobalScope.launch {
            purgeCardsCoroutine()
            repositoryLock.withLock {
                withContext(Dispatchers.Main) {
                    cardPool.value = mutableMapOf()
                }
            }
        }
        SecurePreferences.edit().remove("com.prilavik.one.CardManager.SEEN_CARD_IDS").apply()
    }

    /**
     * Posts null, not an empty list, so observers of getCards() must handle null.
     */
    fun clearCardList() {
        (getCards() as MutableLiveData<List<Card>>).postValue(null)
    }

    // Marks all cards of the given activity as completed, so they are left out of the streams.
    suspend fun completeActivity(activityId: String) {
        // Only cards in the pool at this moment are recorded, so a card of the same activity
        // loaded later still shows. The set is changed in place, then assigned on the main thread
        // so filterCards runs for every stream.
        pendingActivitiesLock.withLock {
            cardPool.value?.let { pool ->
                val completedIds = pool.filter { it.value.oneData?.content?.activityId == activityId }.map { it.key }
                if (completedIds.isNotEmpty()) {
                    val activities = completedActivities.value ?: mutableSetOf()
                    activities.addAll(completedIds)
                    withContext(Dispatchers.Main) {
                        completedActivities.value = activities
                    }
                }
            }
        }
    }

    /**
     * Keys look like "p1:a9"; a repeat key leaves the set unchanged but still notifies. These keys
     * do not affect filterCards, which uses completedActivities.
     */
    fun markActivityComplete(projectId: String, activityId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            completedActivityKeys.value!!.add("$projectId:$activityId")
            completedActivityKeys.value = completedActivityKeys.value
        }
    }

    fun getCompletedActivities(): LiveData<MutableSet<String>> {
        return completedActivityKeys
    }

    /**
     * Fire and forget: the body is the JSON string "true" and the response is not read.
     */
    private fun doDismissCall(cardId: Long) {
        GlobalScope.launch {
            // Send dismiss call, but do not update UI
            val endpoint = "cards/dismiss/$cardId"
            HttpHelper.post(endpoint, "\"true\"")
        }
    }

    /**
     * Must run on the main thread because it uses setValue. Observers are notified at once and
     * again from a queued main-thread coroutine, then the card is dismissed on the server; the
     * pool and completedActivities are not touched.
     */
    @UiThread
    fun completeActivity(projectId: String, activityId: String, cardId: Long) {
        completedActivityKeys.value!!.add("$projectId:$activityId")
        completedActivityKeys.value = completedActivityKeys.value

        GlobalScope.launch(Dispatchers.Main) {
            completedActivityKeys.value = completedActivityKeys.value
        }

        doDismissCall(cardId)
    }

    /**
     * Returns the first pooled card of the activity in map order, or null when none matches or the
     * pool has no value.
     */
    fun findCardByActivityId(activityId: String): Card? {
        return cardPool.value?.values?.firstOrNull { it.oneData?.content?.activityId == activityId }
    }

    /**
     * Pool lookup only; it never starts a request.
     */
    fun getCard(cardId: Long): Card? {
        return cardPool.value?.get(cardId)
    }

    /**
     * The card from the pool, or loaded from the server (and pooled) when missing or ignoreCache.
     */
    @UiThread
    suspend fun getCard(cardId: Long, ignoreCache: Boolean): Card? =
        withContext(Dispatchers.Main) { fetchCard(cardId, ignoreCache) }

    /**
     * ignoreCache is passed as getCardDefinition's silent flag, so true suppresses the retry alert
     * while the cache is still consulted.
     */
    @UiThread
    suspend fun getCardData(cardId: String, ignoreCache: Boolean = false): CardDefinition? =
        withContext(Dispatchers.IO) { getCardDefinition(cardId, ignoreCache) }

    // Returns the cached card definition, or fetches it and offers a retry on timeout unless silent.
    suspend fun getCardDefinition(cardDefinitionId: String, silent: Boolean): CardDefinition? {
        // A cached definition is returned without a request.
        val cached = cardDefinitions[cardDefinitionId]
        if (cached != null) return cached

        val result = withContext(Dispatchers.Default) {
            HttpHelper.get("cards/definition/$cardDefinitionId/")
        }
        // A parsed definition is cached under its own id; a null definition is returned without
        // caching.
        if (result is JsonResult) {
            val definition = CardDefinition.create(result.data, cardDefinitionId)
            if (definition != null) {
                cardDefinitions[definition.id] = definition
            }
            return definition
        }
        // Other failures, or a timeout in silent mode, return null without an alert.
        if (silent || result !is VoidResult) return null

        // Same retry flow as loadCardData: "yes" repeats the lookup, "no" or dismissing resumes
        // with null.
        return suspendCancellableCoroutine { continuation ->
            MessageQueue.showAlertRes(
                R.string.timeout_card_definition_title,
                R.string.timeout_card_definition_message,
                R.string.yes_text,
                { GlobalScope.launch { continuation.resume(getCardDefinition(cardDefinitionId, silent)) } },
                R.string.no_text,
                ResumeIfActiveBlock(continuation),
                dismiss = ResumeIfActiveBlock(continuation)
            )
        }
    }

    /**
     * Gets the stream of card data for the profile with the given id.
     * @param profileType the type of the profile.
     * @param profileId the profile id to look for.
     *
     * @return StreamCard object with the results.
     */
    fun getProfileStream(profileType: ProfileType, profileId: Long): StreamCard =
        getStream(StreamType.ProfileStream(profileType, profileId))

    /**
     * Gets the stream of card data for the given stream type, creating it if needed.
     * @param type the stream type to use.
     *
     * @return StreamCard object with the results.
     */
    fun getStream(type: StreamType): StreamCard {
        // Returns the registered stream whose type is equal, or creates and registers one. Equal
        // ProfileStream values share one stream, and each object type has at most one.
        synchronized(streamLock) {
            return activeStreams.firstOrNull { it.type == type } ?: createStream(type)
        }
    }

    fun getSelectedCard(): MutableLiveData<Card> = selectedCard

    // The card data list.
    fun getCards(): LiveData<List<Card>> {
        return cardsLiveData
    }

    // endregion

    // region Stream types

    // Container type for the repository.
    sealed class StreamType {
        /**
         * Equality drives reuse in getStream: objects compare by identity, ProfileStream by
         * profile type and id, and SearchType, with its private constructor, by identity.
         */
        object UpdatesType : StreamType()
        object TasksType : StreamType()
        class SearchType private constructor() : StreamType()
        data class ProfileStream(val type: ProfileType, val id: Long) : StreamType()
        object BookmarksType : StreamType()
        object ActivitiesType : StreamType()
    }

    // endregion

    // region Interface Description for [StreamCard]

    enum class LoadState {
        /**
         * LOADING is set on construction unless refresh is deferred; ERROR follows a failed
         * request; DONE follows a finished parse, even one that returned null.
         */
        LOADING,
        ERROR,
        DONE
    }

    /**
     * The public view of a stream; refresh suspends and updates the LiveData values.
     */
    interface StreamCard {
        suspend fun refresh()
        val loadState: LiveData<LoadState>
        val cards: LiveData<List<Card>>
        val loading: LiveData<Boolean>
    }

    // endregion

    // region Internal implementing objects for [StreamCard]

    private abstract class InstanceBase<T : StreamType>(val type: T, deferRefresh: Boolean = false) : StreamCard {
        /**
         * Must be declared before cards, because building cards subscribes to it during
         * construction.
         */
        val cardIds = MutableLiveData<MutableList<Long>>()
        /**
         * Built in the constructor, with the stream itself passed so the mediator reads its
         * cardIds.
         */
        override val cards: LiveData<List<Card>> = MediatorLiveData<List<Card>>().also {
            observeStreamSources(this, it)
        }
        val loadStateData = MutableLiveData<LoadState>()

        val loadingData = MutableLiveData(false)

        /**
         * Non-deferred streams mark themselves LOADING and start their first refresh in the
         * background at construction.
         */
        init {
            if (!deferRefresh) {
                loadStateData.value = LoadState.LOADING
                GlobalScope.launch {
                    refresh()
                }
            }
        }

        // Resolves the stream's card ids from the pool, leaving out the selected card and completed activities.
        fun filterCards(
            ids: List<Long>?,
            selected: Card?,
            pool: Map<Long, Card>?,
            completed: Set<Long>?
        ): List<Card> {
            // Ids [4, 5, 6, 7] with selected card 5, completed {7} and 6 missing from the pool
            // give [card 4]. A null id list or pool gives an empty list.
            if (ids != null && pool != null) {
                val excludedIds = mutableSetOf<Long>()
                if (selected != null) {
                    excludedIds.add(selected.cardId)
                }
                if (completed != null) {
                    excludedIds.addAll(completed)
                }
                return ids.filter { !excludedIds.contains(it) }.mapNotNull { pool[it] }
            }
            return emptyList()
        }

        override val loadState: LiveData<LoadState>
            get() = loadStateData

        override val loading: LiveData<Boolean>
            get() = loadingData
    }

    /**
     * Hands StreamDataService a callback that receives the hub JSON.
     */
    private class UpdatesInstance : InstanceBase<StreamType.UpdatesType>(StreamType.UpdatesType) {
        override suspend fun refresh() {
            StreamDataService.refresh(HubRefreshCallback())
        }

        /**
         * Sets the ids on the main thread and records the hub refresh time only when parsing
         * succeeded; DONE is set either way, and this stream never reports ERROR.
         */
        private suspend fun hubRefreshCoroutine(cardData: JSONObject) {
            val refreshedCardIds = CardRepository.parseCards(cardData)

            if (refreshedCardIds != null) {
                withContext (Dispatchers.Main) {
                    cardIds.value = refreshedCardIds
                }

                SecurePreferences.edit().putLong("com.prilavik.one.HUB_REFRESH_TIME", System.currentTimeMillis()).apply()
            }

            withContext (Dispatchers.Main) {
                loadStateData.value = LoadState.DONE
                loadingData.value = true
            }
        }

        /**
         * Inner so it can reach this instance's hubRefreshCoroutine.
         */
        inner class HubRefreshCallback: (JSONObject) -> Unit {
            override fun invoke(cardData: JSONObject) {
                onCardData(cardData)
            }

            fun onCardData(cardData: JSONObject) {
                GlobalScope.launch { hubRefreshCoroutine(cardData) }
            }
        }
    }

    /**
     * Sets the task ids; run inside withContext(Dispatchers.Main) because it uses setValue.
     */
    private data class TasksPostValueCoroutine(private val cards: MutableList<Long>, private val tasks: TasksInstance) {
        fun run() { tasks.cardIds.value = cards }
    }

    /**
     * Marks the task stream finished.
     */
    private data class TasksRefreshDoneCoroutine(private val tasks: TasksInstance) {
        fun run() {
            tasks.loadStateData.value = LoadState.DONE
            tasks.loadingData.value = true
        }
    }

    /**
     * Marks the task stream failed.
     */
    private data class TasksRefreshErrorCoroutine(private val tasks: TasksInstance) {
        fun run() { tasks.loadStateData.value = LoadState.ERROR }
    }

    /**
     * A non-JSON result sets ERROR without a timestamp. A failed parse sets DONE without a
     * timestamp, so shouldRefreshHub keeps seeing the old time.
     */
    private class TasksInstance : InstanceBase<StreamType.TasksType>(StreamType.TasksType) {
        override suspend fun refresh() {
            val result = HttpHelper.get(CardEndpoints.tasksSyncPath)
            if (result !is JsonResult) {
                withContext(Dispatchers.Main) {
                    TasksRefreshErrorCoroutine(this@TasksInstance).run()
                }
                return
            }
            val ids = parseCards(result.data)
            if (ids != null) {
                withContext(Dispatchers.Main) {
                    TasksPostValueCoroutine(ids, this@TasksInstance).run()
                }
                SecurePreferences.edit()
                    .putLong("com.prilavik.one.TASKS_REFRESH_TIME", System.currentTimeMillis()).apply()
            }
            withContext(Dispatchers.Main) {
                TasksRefreshDoneCoroutine(this@TasksInstance).run()
            }
        }
    }

    /**
     * Starts three timers on each refresh. Needs the approved gateway domain; without it, or on a
     * non-JSON result, the stream reports ERROR.
     */
    private class ActivitiesInstance : InstanceBase<StreamType.ActivitiesType>(StreamType.ActivitiesType) {
        override suspend fun refresh() {
            TimingTracker.start(Timing.action_homeTabUpdates)
            TimingTracker.start(Timing.action_homeTabActivities)
            TimingTracker.start(Timing.action_discoverTab)
            val gatewayDomain = AppState.getApprovedDomains().value?.briribexONEGateway
            if (gatewayDomain == null) {
                AppLogger.error("Could not load activities, as there was no Harbor Gateway domain specified.")
                withContext(Dispatchers.Main) {
                    activitiesInstanceError()
                }
                return
            }
            // Keeps the gateway's scheme and host and replaces the path with the card base path,
            // giving an absolute URL.
            val url = gatewayDomain.buildUpon().path(CardEndpoints.basePath).build().toString()
            // This request is sent without a token.
            val result = HttpHelper.get(url, relativePath = false, requireToken = false)
            if (result !is JsonResult) {
                withContext(Dispatchers.Main) {
                    activitiesInstanceError()
                }
                return
            }
            val ids = parseCards(result.data)
            if (ids != null) {
                withContext(Dispatchers.Main) {
                    activitiesInstanceUpdate(ids)
                }
                SecurePreferences.edit()
                    .putLong("com.prilavik.one.ACTIVITIES_REFRESH_TIME", System.currentTimeMillis()).apply()
            }
            withContext(Dispatchers.Main) {
                activitiesInstanceDone()
            }
        }

        /**
         * Marks the activities stream finished.
         */
        private fun activitiesInstanceDone()
        {
            loadStateData.value = LoadState.DONE
            loadingData.value = true
        }

        /**
         * Marks the activities stream failed.
         */
        private fun activitiesInstanceError() {
            loadStateData.value = LoadState.ERROR
        }
        /**
         * Sets the activities ids; runs on the main thread.
         */
        private fun activitiesInstanceUpdate(cards: MutableList<Long>)
        {
            cardIds.value = cards
        }
    }

    /**
     * Refresh is deferred, so nothing loads until search sets the query.
     */
    private class SearchInstanceImpl(searchStream: StreamType.SearchType) :
        InstanceBase<StreamType.SearchType>(searchStream, true) {
        val query = MutableLiveData<String>()

        override suspend fun refresh() {
            // The old results are cleared and observers told before the query is read, so a stream
            // without a query ends up empty with its load state unchanged. setValue needs the main
            // thread, which search provides.
            cardIds.value?.clear()
            cardIds.value = cardIds.value
            val queryText = query.value ?: return
            val result = HttpHelper.get(
                "/cards/search/?q=" + URLEncoder.encode(queryText, "UTF-8") + "&count=25&skip=0"
            )
            if (result is JsonResult) {
                GlobalScope.launch(Dispatchers.Main) {
                    refreshSearch(this@SearchInstanceImpl, result)
                }
            } else {
                // Set directly, so this also relies on refresh running on the main thread.
                loadStateData.value = LoadState.ERROR
            }
        }
    }

    /**
     * Loads cards filtered to one channel or user profile.
     */
    private class ProfileInstance(profileStreamType: StreamType.ProfileStream) :
        InstanceBase<StreamType.ProfileStream>(profileStreamType) {
        override suspend fun refresh() {
            val format = when (type.type) {
                ProfileType.CHANNEL -> "cards/sync/?count=%d&filter=channel:%d"
                ProfileType.USER -> "cards/sync/?count=%d&filter=user:%d"
            }
            // With a count resource of 20 and channel id 42, the URL is
            // "cards/sync/?count=20&filter=channel:42".
            val url = format.format(
                PrilavikOne.context.resources.getInteger(R.integer.get_cards_count),
                type.id
            )
            val result = HttpHelper.get(url)
            if (result is JsonResult) {
                GlobalScope.launch(Dispatchers.Main) {
                    refreshProfile(this@ProfileInstance, result)
                }
            } else {
                // postValue because this refresh may run off the main thread.
                loadStateData.postValue(LoadState.ERROR)
            }
        }
    }

    /**
     * Loads the bookmarked cards; toggleCardBookmarked inserts into or removes from this stream
     * later.
     */
    private class BookmarksInstance : InstanceBase<StreamType.BookmarksType>(StreamType.BookmarksType) {
        override suspend fun refresh() {
            val result = HttpHelper.get(CardEndpoints.favoritesSyncPath)
            if (result is JsonResult) {
                GlobalScope.launch(Dispatchers.Main) {
                    bookmarksRefresh(result)
                }
            } else {
                // postValue because this refresh may run off the main thread.
                loadStateData.postValue(LoadState.ERROR)
            }
        }

        /**
         * Runs on the main thread. A failed parse keeps the old ids but still reports DONE.
         */
        private suspend fun bookmarksRefresh(result: Result<*>) {
            val success = result as JsonResult
            val refreshedCardIds = CardRepository.parseCards(success.data)

            if (refreshedCardIds != null) {
                cardIds.value = refreshedCardIds
            }

            loadStateData.value = LoadState.DONE
            loadingData.value = true
        }
    }

    /**
     * Lazy initializer for cardsLiveData; the MutableLiveData it builds is what the casts in
     * startSearch and clearCardList depend on.
     */
    private object CardListLiveDataFactory : () -> MutableLiveData<List<Card>> {
        override fun invoke(): MutableLiveData<List<Card>> = MutableLiveData()
    }

    // endregion
}
