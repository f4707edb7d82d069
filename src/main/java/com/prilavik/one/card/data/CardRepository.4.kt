/*
 * Keeps an in-memory pool of cards keyed by id and a set of streams, each holding an ordered list
 * of card ids that is resolved against the pool. getStream creates streams on demand, one per
 * StreamType, and tracks them weakly in activeStreams under streamLock. Each stream fills its ids
 * on refresh. Most do this by fetching a list and running it through parseCards, which also adds
 * the cards to the pool under repositoryLock. A stream's cards LiveData recombines its ids, the
 * pool, the selected card and the completed-card ids whenever any of them changes, so a pool
 * removal or a completed activity drops the card from every observed stream. Pool LiveData writes
 * run on the main thread, and timed-out card or definition fetches suspend until the user answers
 * a retry dialog.
 */
package com.prilavik.one.card.data

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.PrilavikOne
import com.prilavik.one.analytics.AnalyticsManager
import com.prilavik.one.api.ApiClient
import com.prilavik.one.common.network.SuccessResponse
import com.prilavik.one.common.network.TimeoutResponse
import com.prilavik.one.common.settings.TenantSettings
import com.prilavik.one.common.ui.DialogManager
import com.prilavik.one.data.Card
import com.prilavik.one.app.CardDefinition
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.utils.SecurePreferences
import java.net.URLEncoder
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.resume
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

object CardRepository {
    // region Members

    private val repositoryLock: Mutex = Mutex()

    /**
     * Writers change this map in place and then assign it back to the LiveData so each stream's
     * mediator recomputes. Assigning value must happen on the main thread, which is why writers
     * wrap it in withContext(Dispatchers.Main).
     */
    private var cardPool = MutableLiveData<MutableMap<Long, Card>>(mutableMapOf())
    /**
     * Filled by loadCardDefinitions, which clears it first, and by getCardDefinition after a
     * successful fetch. Entries are never expired.
     */
    private val cardDefinitions: MutableMap<String, CardDefinition> = mutableMapOf()
    /**
     * Whatever card is set here is left out of every stream's card list by filterCards.
     */
    private val selectedCard = MutableLiveData<Card>()
    /**
     * Exposed through getCards. clearCardList casts it back to MutableLiveData to post null.
     */
    private val cardsLiveData: LiveData<List<Card>> by lazy { MutableLiveData<List<Card>>() }

    private val isLoading: LiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Holds card ids, not activity ids. completeActivity adds to it, and filterCards hides these
     * ids. It starts with no value, so the first completion creates the set.
     */
    private val completedActivities = MutableLiveData<MutableSet<Long>>()
    /**
     * Activity ids added through addToMyPlan. parseCards uses them to keep a single relabeled card
     * per activity, and drops an id once a server card with category "MyPlan" arrives for it.
     */
    private val myPlanActivityIds = mutableSetOf<String>()
    /**
     * Guards the read, add and publish sequence on completedActivities in completeActivity.
     */
    private val pendingActivitiesLock = Mutex()
    /**
     * Guards activeStreams. Readers copy what they need under the lock and then call the streams
     * outside it, because refresh is a suspend call.
     */
    private val streamLock = Any()
    /**
     * A stream stays registered only while something else references it. getStream returns the
     * same instance while it lives and builds a new one, which refreshes again unless deferred,
     * after it has been collected.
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
        // Does nothing when the pool LiveData has no value.
        val localValue = cardPool.value ?: return
        card?.let {
            localValue.remove(it.id)
            cardPool.value = localValue
            // Each listener gets the card id and the constant 1, whether or not the id was
            // actually in the pool.
            removeListeners.values.forEach { listener -> listener(it.id, 1) }
        }
    }

    // Removes the given card from the pool on the main thread.
    suspend fun removeCard(card: Card?) {
        // removeCardFromPool assigns LiveData.value, so it is moved onto the main thread here.
        withContext(Dispatchers.Main) {
            removeCardFromPool(card)
        }
    }

    // Adds the given card to the given stream, keeping the stream sorted by card date.
    private fun insertCardIntoStream(
        cardPoolMap: MutableMap<Long, Card>,
        streamInstance: InstanceBase<*>?,
        card: Card?
    ) {
        if (streamInstance == null || card == null) return
        // The stream's existing list is changed in place. A new list is used only when the stream
        // has none yet.
        val currentCardIds = streamInstance.cardIds.value ?: mutableListOf()
        val cardId = card.id
        // An id already in the stream is ignored, so repeated bookmarking does not duplicate it.
        if (currentCardIds.contains(cardId)) return
        val cardList = currentCardIds.mapNotNull { cardPoolMap[it] }
        // Streams are treated as newest first: the card goes before the first card that is
        // strictly older. For example, with dates [10, 8, 5] a card dated 7 gets index 2, giving
        // [10, 8, 7, 5]. A card dated 8 lands before 5, and a card dated 3 matches nothing and is
        // appended.
        val index = cardList.indexOfFirst { it.date < card.date }
        if (index >= 0) {
            currentCardIds.add(index, cardId)
        } else {
            currentCardIds.add(cardId)
        }
        // postValue lets this run off the main thread, as it does inside toggleCardBookmarked.
        streamInstance.cardIds.postValue(currentCardIds)
    }

    // Adds card to the pool.
    private suspend fun addCardToPool(card: Card?, updatePool: Boolean = true) {
        // With updatePool false the map is changed without notifying observers, and the change
        // appears on the next pool assignment.
        withContext(Dispatchers.Main) {
            val pool = cardPool.value ?: return@withContext
            // The pool check runs first, so a null card is ignored whether or not a pool exists.
            if (card == null) return@withContext
            pool[card.id] = card
            if (updatePool) cardPool.value = pool
        }
    }

    // Adds the given cards to the pool.
    private suspend fun addCardsToPool(cards: List<Card?>) {
        // The whole batch is published with one assignment, so streams recompute once. Null
        // entries from failed parses are skipped.
        withContext(Dispatchers.Main) {
            val pool = cardPool.value ?: return@withContext
            cards.filterNotNull().forEach { pool[it.id] = it }
            cardPool.value = pool
        }
    }

    // endregion

    private fun shouldRefreshHub(): Boolean {
        // The "RefreshTime" key is deleted on every call, before the timestamps are read.
        SecurePreferences.encPreferences.edit {
            remove("RefreshTime")
        }

        // Use the oldest (minimum) of the two timestamps.
        val lastMillis = minOf(
            SecurePreferences.encPreferences.getLong("com.prilavik.one.HUB_REFRESH_TIME", 0),
            SecurePreferences.encPreferences.getLong("com.prilavik.one.TASKS_REFRESH_TIME", 0)
        )

        val nowMillis = System.currentTimeMillis()
        // A missing key reads as 0, which makes elapsed huge and forces a refresh. Example: hub
        // refreshed 10 minutes ago and tasks 20 minutes ago gives elapsed 1,200,000 ms, which is
        // over 900,000, so the result is true.
        val elapsed = nowMillis - lastMillis

        // 15 minutes.
        return elapsed > 900000
    }

    /**
     * Builds the stream subclass for the type and registers it. Every type except search starts a
     * background refresh from InstanceBase's init. The add here is not synchronized, so callers
     * hold streamLock, as getStream does.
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
        // Uses the cache-allowed fetch. A null result (failed request or declined retry) leaves
        // the pool untouched, and a card that fails to parse is ignored by addCardToPool.
        val json = loadCardData(cardId, false) ?: return@launch
        addCardToPool(Card.parse(json))
    }

    // Checks to see if a given card is bookmarked.
    fun isCardBookmarked(cardId: Long): Boolean {
        // Reads only the pool, so a card that has not been loaded reports false.
        val card = getCard(cardId)
        return card != null && card.isBookmarked
    }

    // Refreshes all active streams if they have not been refreshed recently.
    fun refresh() {
        // Gated by the 15-minute check in shouldRefreshHub, so calling this often costs only the
        // timestamp reads.
        if (shouldRefreshHub()) {
            GlobalScope.launch {
                // The snapshot is taken under the lock and the streams are refreshed one after
                // another outside it, since refresh suspends.
                synchronized(streamLock) { activeStreams.toList() }.forEach { it.refresh() }
            }
        }
    }

    fun getState(): LiveData<Boolean> = isLoading

    // Fetch card data from server.
    suspend fun loadCardData(id: Long, refresh: Boolean): JSONObject? {
        // The seen-card-ids key is removed on every fetch, the same key clearCards removes.
        SecurePreferences.encPreferences.edit {
            remove("com.prilavik.one.CardManager.SEEN_CARD_IDS")
        }

        val result = ApiClient.get("cards/card/$id/", forceRefresh = refresh)
        // A non-timeout result returns data only when the HTTP call succeeded and the result is a
        // SuccessResponse, and null otherwise. On timeout, answering yes calls this method again
        // with the same arguments, so a repeated timeout shows the dialog again. Answering no or
        // cancelling yields null.
        if (result !is TimeoutResponse) {
            return if (result.response?.isSuccessful == true) (result as? SuccessResponse)?.data else null
        }

        // The request timed out, so let the user decide whether to retry.
        return suspendCancellableCoroutine { continuation ->
            DialogManager.showDialog(
                R.string.error_card_data_timeout,
                R.string.error_card_data_timeout_message,
                R.string.yes_text,
                { GlobalScope.launch { continuation.resume(loadCardData(id, refresh)) } },
                R.string.no_text,
                { continuation.resume(null) },
                onCancel = { continuation.resume(null) }
            )
        }
    }

    fun loadCardDefinitions(definitions: JSONArray) {
        // The map is cleared before parsing, so a JSONException partway through leaves only the
        // definitions read before the error.
        cardDefinitions.clear()
        try {
            for (idx in 0 until definitions.length()) {
                val json = definitions.getJSONObject(idx)
                // Definitions that parse to null are skipped, and the loop continues.
                val cardDefinition = CardDefinition.parse(json)
                cardDefinition?.let {
                    cardDefinitions[it.id] = it
                }
            }
        } catch (exception: JSONException) {
            val message = exception.message
            // The logger gets an empty string when the exception has no message.
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, exception, message ?: "")
            Logger.error(message, exception)
        }
    }

    // Parses a json object into card objects.
    private suspend fun parseCards(cardListObject: JSONObject): MutableList<Long>? {
        // The lock covers the whole parse, including the pool update and the myPlanActivityIds
        // changes.
        return repositoryLock.withLock {
            try {
                // A missing "List" array throws, and the method returns null.
                val cardsJson = cardListObject.getJSONArray("List")
                val cardIdList = mutableListOf<Long>()
                val cachedActivityIds = mutableSetOf<String>()
                // Produces one entry per JSON item, with null for items that fail to parse or are
                // dropped by the plan check. Ids are recorded before that check, so the returned
                // list also contains the ids of dropped cards.
                val cards = (0 until cardsJson.length()).map {
                    Card.parse(cardsJson.getJSONObject(it))?.let { card ->
                        cardIdList.add(card.id)
                        val data = card.data
                        if (data != null) {
                            val activityId = data.content.activityId
                            // Example: activity "a" is in the plan, and the list holds card X with
                            // category "News" followed by card Y, both for "a". X is relabeled
                            // "MyPlanCached" and "a" is recorded for this batch, so Y is dropped.
                            // If a "MyPlan" card for "a" comes first, "a" leaves the plan set, and
                            // later cards for it are kept unchanged.
                            if (myPlanActivityIds.contains(activityId)) {
                                // Only the first card of an activity that was added to the plan is kept.
                                if (cachedActivityIds.contains(activityId)) return@let null
                                if (data.content.categoryType == "MyPlan") {
                                    myPlanActivityIds.remove(activityId)
                                } else {
                                    // Writes a relabeled copy into the card's view model data, the
                                    // same change addToMyPlan makes.
                                    card.viewModel.dataModel.oneData = data.copy(
                                        content = data.content.copy(categoryType = "MyPlanCached", categoryName = "")
                                    )
                                    cachedActivityIds.add(activityId)
                                }
                            }
                        }
                        card
                    }
                }
                // Adds the batch in one main-thread pool update, so streams see the new cards
                // before the caller publishes the ids.
                addCardsToPool(cards)
                cardIdList
            } catch (exception: JSONException) {
                InsightsLogger.logError(ErrorType.DATA_CONTRACT, exception, "Could not parse cards.")
                Logger.error("Could not parse cards.", exception)
                null
            }
        }
    }

    // Parses a json object into card objects for search results.
    private suspend fun parseSearchResults(cardListObject: JSONObject): List<Card>? {
        val cardList = mutableListOf<Card>()
        try {
            // A zero "Count" returns the empty list without reading "List".
            if (cardListObject.getInt("Count") == 0) return cardList
            val cardArray = cardListObject.getJSONArray("List")
            for (idx in 0 until cardArray.length()) {
                val resultCard = cardArray.getJSONObject(idx)
                // A card already in the pool is reused, so search shows the same instance as other
                // streams. A missing "Id" reads as 0.
                val card = getCard(resultCard.optLong("Id")) ?: Card.parse(resultCard, false)
                if (card != null) cardList.add(card)
            }
        } catch (exception: JSONException) {
            InsightsLogger.logError(ErrorType.DATA_CONTRACT, exception, "Couldn't parse search results")
            Logger.error("Couldn't parse search results", exception)
            // Any JSON error discards the results collected so far and returns null. This parse
            // does not take repositoryLock.
            return null
        }

        return cardList
    }

    // region Public card operations.

    // Fetches the given card on the main thread if it's missing or a refresh is requested.
    fun refreshCard(cardId: Long, refresh: Boolean): Job = GlobalScope.launch(Dispatchers.Main) {
        // The returned Job covers only this check. The fetch runs in its own job, so joining this
        // one does not wait for the card.
        if (refresh || getCard(cardId) == null) startFetchingCard(cardId)
    }

    fun search(query: String) {
        GlobalScope.launch {
            // Every live search stream gets the same query. Streams are updated one at a time on
            // the main thread, because setting query.value requires it.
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
        // false sends DELETE and true sends POST to the favorites endpoint, each with the card id.
        val response = if (!isBookmarked) {
            ApiClient.delete(FAVORITES_URL, cardId)
        } else ApiClient.post(FAVORITES_URL, cardId)
        val success = response.response?.isSuccessful == true
        // A failed call returns false and changes nothing locally.
        if (!success) return success
        // The call succeeded but the card is not in the pool, so true is returned without touching
        // streams.
        val card = getCard(cardId) ?: return success
        card.isBookmarked = isBookmarked

        repositoryLock.withLock {
            // Null when no bookmarks stream is alive. insertCardIntoStream then returns at once,
            // and the removal branch is skipped.
            val bookmarkStream = synchronized(streamLock) { activeStreams.firstOrNull { it.type == StreamType.BookmarksType } }
            val bookmarkedCard = getCard(cardId)
            if (isBookmarked) {
                val cardPoolMap = cardPool.value ?: return success
                insertCardIntoStream(cardPoolMap, bookmarkStream, bookmarkedCard)
            } else if (bookmarkStream != null) {
                // The id is removed in place and the same list is posted, so observers recompute.
                bookmarkStream.cardIds.value?.remove(cardId)
                bookmarkStream.cardIds.postValue(bookmarkStream.cardIds.value)
            }
        }
        return success
    }

    fun addRemoveListener(viewModel: ViewModel, callback: (Long, Int) -> Unit) {
        // One listener per ViewModel: registering again replaces the earlier callback.
        removeListeners[viewModel] = callback
        // addCloseable runs when the ViewModel is cleared, which unregisters the callback.
        viewModel.addCloseable { removeListeners.remove(viewModel) }
    }

    suspend fun addToMyPlan(activityId: String) {
        repositoryLock.withLock {
            cardPool.value?.let { pool ->
                val cardsWithSameActivity = pool.filter { it.value.data?.content?.activityId == activityId }
                if (cardsWithSameActivity.isNotEmpty()) {
                    cardsWithSameActivity.forEach { pool.remove(it.key) }
                    val card = cardsWithSameActivity.values.first()

                    // Recorded so later parseCards calls keep only one card for this activity.
                    myPlanActivityIds.add(activityId)

                    val data = card.data
                    // If the kept card has no data it is not put back, and the removals stay
                    // unpublished until the next pool assignment.
                    if (data != null) {
                        val cachedData = data.copy(
                            content = data.content.copy(categoryType = "MyPlanCached", categoryName = "")
                        )
                        card.viewModel.dataModel.oneData = cachedData
                        pool[card.id] = card
                        withContext(Dispatchers.Main) {
                            cardPool.value = pool
                        }
                    }
                }
            }
        }
    }

    fun clearCards() {
        // postValue because clearCards may be called off the main thread.
        selectedCard.postValue(null)
        // Existing stream objects keep their data but are no longer found by getStream, refresh or
        // search. New streams are created on the next request.
        synchronized(streamLock) { activeStreams.clear() }
        // The pool reset waits for repositoryLock, so it never lands in the middle of a
        // parseCards. It finishes after clearCards has returned.
        GlobalScope.launch {
            repositoryLock.withLock {
                withContext(Dispatchers.Main) {
                    cardPool.value = mutableMapOf()
                }
            }
        }
        SecurePreferences.encPreferences.edit().remove("com.prilavik.one.CardManager.SEEN_CARD_IDS").apply()
    }

    fun clearCardList() {
        (getCards() as MutableLiveData<List<Card>>).postValue(null)
    }

    // Marks all cards of the given activity as completed, so they are left out of the streams.
    suspend fun completeActivity(activityId: String) {
        pendingActivitiesLock.withLock {
            cardPool.value?.let { pool ->
                val completedIds = pool.filter { it.value.data?.content?.activityId == activityId }.map { it.key }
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

    fun findCardByActivityId(activityId: String): Card? {
        // Returns the first match in pool insertion order, or null when the pool has no value.
        return cardPool.value?.values?.firstOrNull { it.data?.content?.activityId == activityId }
    }

    fun getCard(cardId: Long): Card? {
        // Pool lookup only. Use refreshCard to fetch a card that is missing.
        return cardPool.value?.get(cardId)
    }

    // Returns the cached card definition, or fetches it and offers a retry on timeout unless silent.
    suspend fun getCardDefinition(cardDefinitionId: String, silent: Boolean): CardDefinition? {
        val cached = cardDefinitions[cardDefinitionId]
        // A cached definition is returned without any network call.
        if (cached != null) return cached

        val result = withContext(Dispatchers.Default) {
            ApiClient.get("cards/definition/$cardDefinitionId/")
        }
        if (result is SuccessResponse) {
            // The parsed definition is stored under its own id. A null parse returns null with no
            // dialog.
            val definition = CardDefinition.parse(result.data, cardDefinitionId)
            if (definition != null) {
                cardDefinitions[definition.id] = definition
            }
            return definition
        }
        // silent suppresses the retry dialog, and failures other than timeouts always return null.
        if (silent || result !is TimeoutResponse) return null

        // Yes calls this method again with the same arguments and resumes with that result, which
        // may show the dialog again. No or cancel resumes with null.
        return suspendCancellableCoroutine { continuation ->
            DialogManager.showDialog(
                R.string.timeout_card_definition_title,
                R.string.timeout_card_definition_message,
                R.string.yes_text,
                { GlobalScope.launch { continuation.resume(getCardDefinition(cardDefinitionId, silent)) } },
                R.string.no_text,
                { continuation.resume(null) },
                onCancel = { continuation.resume(null) }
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
        synchronized(streamLock) {
            // Holding the lock through createStream stops two callers from building the same
            // stream. Matching uses equality, so the singleton types and equal ProfileStream
            // values return the existing instance.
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
        object UpdatesType : StreamType()
        object TasksType : StreamType()
        class SearchType private constructor() : StreamType()
        /**
         * Data-class equality gives one stream per profile type and id pair.
         */
        data class ProfileStream(val type: ProfileType, val id: Long) : StreamType()
        object BookmarksType : StreamType()
        object ActivitiesType : StreamType()
    }

    // endregion

    // region Interface Description for [StreamCard]

    enum class LoadState {
        /**
         * Set only in InstanceBase init, for streams that refresh at construction. The refresh
         * implementations that update the state move it to DONE or ERROR.
         */
        LOADING,
        ERROR,
        DONE
    }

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
         * Ordered stream ids. insertCardIntoStream and the bookmark removal change this list in
         * place and then re-post it.
         */
        val cardIds = MutableLiveData<MutableList<Long>>()
        /**
         * Each source runs the same filter over the current values of all four, so the result does
         * not depend on which one fired. As with any MediatorLiveData, the sources are observed
         * only while cards has active observers.
         */
        override val cards: LiveData<List<Card>> = MediatorLiveData<List<Card>>().apply {
            addSource(cardIds) {
                value = filterCards(cardIds.value, getSelectedCard().value, cardPool.value, completedActivities.value)
            }
            addSource(getSelectedCard()) {
                value = filterCards(cardIds.value, getSelectedCard().value, cardPool.value, completedActivities.value)
            }
            addSource(cardPool) {
                value = filterCards(cardIds.value, getSelectedCard().value, cardPool.value, completedActivities.value)
            }
            addSource(completedActivities) {
                value = filterCards(cardIds.value, getSelectedCard().value, cardPool.value, completedActivities.value)
            }
        }
        val loadStateData = MutableLiveData<LoadState>()

        init {
            if (!deferRefresh) {
                // Assigning value here means streams that refresh at construction must be created
                // on the main thread.
                loadStateData.value = LoadState.LOADING
                GlobalScope.launch {
                    refresh()
                }
            }
        }

        protected val loadingData = MutableLiveData(false)

        // Resolves the stream's card ids from the pool, leaving out the selected card and completed activities.
        private fun filterCards(
            ids: List<Long>?,
            selected: Card?,
            pool: Map<Long, Card>?,
            completed: Set<Long>?
        ): List<Card> {
            // With no ids or no pool the stream shows nothing.
            if (ids != null && pool != null) {
                val excludedIds = mutableSetOf<Long>()
                if (selected != null) {
                    excludedIds.add(selected.id)
                }
                if (completed != null) {
                    excludedIds.addAll(completed)
                }
                // Example: ids [4, 2, 9], selected card 2 and completed {9} give [card 4]. Ids
                // missing from the pool are also dropped by mapNotNull.
                return ids.filter { !excludedIds.contains(it) }.mapNotNull { pool[it] }
            }
            return emptyList()
        }

        override val loadState: LiveData<LoadState>
            get() = loadStateData

        override val loading: LiveData<Boolean>
            get() = loadingData
    }

    private class UpdatesInstance : InstanceBase<StreamType.UpdatesType>(StreamType.UpdatesType) {
        override suspend fun refresh() {
            // Ids come from HubRepository's callback. This refresh does not touch loadStateData.
            HubRepository.refresh { ids -> cardIds.postValue(ids) }
        }
    }

    private class TasksInstance : InstanceBase<StreamType.TasksType>(StreamType.TasksType) {
        override suspend fun refresh() {
            val result = ApiClient.get(TASKS_URL)
            // Any non-success result marks the stream ERROR and keeps its previous ids.
            if (result !is SuccessResponse) {
                withContext(Dispatchers.Main) {
                    loadStateData.value = LoadState.ERROR
                }
                return
            }
            // A parse failure keeps the previous ids, but the state still becomes DONE below.
            val ids = parseCards(result.data)
            if (ids != null) {
                withContext(Dispatchers.Main) {
                    cardIds.value = ids
                }
                // Stored only after a successful parse. shouldRefreshHub reads this timestamp.
                SecurePreferences.encPreferences.edit()
                    .putLong("com.prilavik.one.TASKS_REFRESH_TIME", System.currentTimeMillis()).apply()
            }
            withContext(Dispatchers.Main) {
                loadStateData.value = LoadState.DONE
            }
        }
    }

    private class ActivitiesInstance : InstanceBase<StreamType.ActivitiesType>(StreamType.ActivitiesType) {
        override suspend fun refresh() {
            // Three timers are started on every refresh, before the gateway check, so they start
            // even when loading fails.
            AnalyticsManager.startTimer(Timing.action_homeTabUpdates)
            AnalyticsManager.startTimer(Timing.action_homeTabActivities)
            AnalyticsManager.startTimer(Timing.action_discoverTab)
            val gatewayDomain = TenantSettings.approvedDomains.value?.briribexONEGateway
            // Without a gateway domain no request is made and the stream goes to ERROR.
            if (gatewayDomain == null) {
                Logger.error("Could not load activities, as there was no Harbor Gateway domain specified.")
                withContext(Dispatchers.Main) {
                    loadStateData.value = LoadState.ERROR
                }
                return
            }
            // path() replaces any path on the gateway URI with the activities service path.
            val url = gatewayDomain.buildUpon().path(ACTIVITIES_SERVICE_URL).build().toString()
            // Sent with authenticate set to false.
            val result = ApiClient.get(url, authenticate = false)
            if (result !is SuccessResponse) {
                withContext(Dispatchers.Main) {
                    loadStateData.value = LoadState.ERROR
                }
                return
            }
            val ids = parseCards(result.data)
            if (ids != null) {
                withContext(Dispatchers.Main) {
                    cardIds.value = ids
                }
                // Stored under a key that shouldRefreshHub does not read.
                SecurePreferences.encPreferences.edit()
                    .putLong("com.prilavik.one.ACTIVITIES_REFRESH_TIME", System.currentTimeMillis()).apply()
            }
            withContext(Dispatchers.Main) {
                loadStateData.value = LoadState.DONE
            }
        }
    }

    private class SearchInstanceImpl(searchStream: StreamType.SearchType) :
        InstanceBase<StreamType.SearchType>(searchStream, true) {
        val query = MutableLiveData<String>()

        override suspend fun refresh() {
            withContext(Dispatchers.Main) {
                // Clears the ids and re-assigns the same list so observers show an empty result
                // before the new request.
                cardIds.value?.clear()
                cardIds.value = cardIds.value
            }
            // With no query the stream stays empty and its load state is unchanged.
            val queryText = query.value ?: return
            // The query is URL-encoded, and the first 25 results from offset 0 are requested.
            val result = ApiClient.get(
                "/cards/search/?q=" + URLEncoder.encode(queryText, "UTF-8") + "&count=25&skip=0"
            )
            if (result is SuccessResponse) {
                // Parsing and publishing run in a separate main-thread coroutine, so refresh
                // returns before the results are applied.
                GlobalScope.launch(Dispatchers.Main) {
                    val cards = parseSearchResults(result.data)
                    if (cards != null) {
                        addCardsToPool(cards)
                        cardIds.value = cards.map { it.id }.toMutableList()
                        loadStateData.value = LoadState.DONE
                    } else {
                        loadStateData.value = LoadState.ERROR
                    }
                }
            } else {
                // postValue because this branch may run off the main thread.
                loadStateData.postValue(LoadState.ERROR)
            }
        }
    }

    private class ProfileInstance(profileStreamType: StreamType.ProfileStream) :
        InstanceBase<StreamType.ProfileStream>(profileStreamType) {
        override suspend fun refresh() {
            val format = when (type.type) {
                ProfileType.CHANNEL -> "cards/sync/?count=%d&filter=channel:%d"
                ProfileType.USER -> "cards/sync/?count=%d&filter=user:%d"
            }
            // Example: a count resource of 20 and a channel profile with id 42 give
            // "cards/sync/?count=20&filter=channel:42".
            val url = format.format(
                PrilavikOne.context.resources.getInteger(R.integer.get_cards_count),
                type.id
            )
            val result = ApiClient.get(url)
            if (result is SuccessResponse) {
                // As with search, refresh returns before the parsed ids are published on the main
                // thread.
                GlobalScope.launch(Dispatchers.Main) {
                    val ids = parseCards(result.data)
                    if (ids != null) {
                        cardIds.value = ids
                        loadStateData.value = LoadState.DONE
                    } else {
                        loadStateData.value = LoadState.ERROR
                    }
                }
            } else {
                loadStateData.postValue(LoadState.ERROR)
            }
        }
    }

    private class BookmarksInstance : InstanceBase<StreamType.BookmarksType>(StreamType.BookmarksType) {
        override suspend fun refresh() {
            // Between refreshes, toggleCardBookmarked keeps this stream's ids current by inserting
            // or removing ids locally.
            val result = ApiClient.get(BOOKMARKS_URL)
            if (result is SuccessResponse) {
                GlobalScope.launch(Dispatchers.Main) {
                    val ids = parseCards(result.data)
                    if (ids != null) {
                        cardIds.value = ids
                        loadStateData.value = LoadState.DONE
                    } else {
                        loadStateData.value = LoadState.ERROR
                    }
                }
            } else {
                loadStateData.postValue(LoadState.ERROR)
            }
        }
    }

    // endregion
}
