/*
 * Keeps an in-memory pool of cards keyed by id and a set of completed activity keys, each exposed
 * as LiveData. Reads check the pool first; cards it lacks are built from definitions fetched over
 * HTTP, or read locally in debug builds when ignoreCache is set, and are inserted through
 * addOrReplaceCard on the main dispatcher. Both collections are mutated in place, so observers
 * hear of a change only when the LiveData value is reassigned. getCard and getCardData queue their
 * work on ContextExecutor and resume with null if its second callback runs instead.
 */
package com.prilavik.one.card.data

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.app.Card
import com.prilavik.one.common.logging.logError
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class CardRepository {
    /**
     * Starts as an empty map and is mutated in place, so code here reads its value with !!.
     */
    private val cardPool = MutableLiveData<MutableMap<Long, Card>>(HashMap())
    /**
     * Entries have the form "projectId:activityId".
     */
    private val completedActivities = MutableLiveData<MutableSet<String>>(HashSet())

    companion object {
        val instance = CardRepository()
    }

    // Exported Cards in context
    fun getCards(): LiveData<MutableMap<Long, Card>> {
        return cardPool
    }

    /**
     * Splits ids into pooled hits and misses. For example, with ids [1, 2] and only 1 pooled, the
     * result holds card 1 plus whatever the fetch returns for 2. A missing id that the fetch does
     * not return is left out rather than mapped to null.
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

        // missingCardIds is an ArrayList, so this picks the ArrayList overload instead of
        // recursing; it is called even when the list is empty.
        val missingCards = getCards(missingCardIds)
        result.putAll(missingCards)
        return result
    }

    /**
     * Asks CardUtils for the id list, then loads each returned id through getCard and skips those
     * that yield null; an entry without "id" makes !! throw.
     */
    suspend fun getCards(cardIds: ArrayList<Long>): MutableMap<Long, Card> {
        // This query suspends until a result is found
        val response = CardUtils.getCardList(cardIds)
        val result = mutableMapOf<Long, Card>()

        for (cardData in response) {
            val id = cardData["id"]!!
            val cardId = id.toLong()
            val card = instance.getCard(cardId)
            if (card != null) result[id.toLong()] = card
        }

        return result
    }

    suspend fun fetchCard(cardId: Long, ignoreCache: Boolean): Card? {
        val cardData = cardPool.value!!
        if (cardData[cardId] == null || ignoreCache) {
            return (loadCardData(cardId, ignoreCache))
        }

        return instance.cardPool.value!![cardId]
    }

    /**
     * With ignoreCache the fresh card is returned without entering the pool. Otherwise it is
     * stored and the pooled instance is returned, and !! throws if it is not found under cardId.
     */
    private suspend fun loadCardData(cardId: Long, ignoreCache: Boolean): Card {
        val cardDefinition = getCardDefinition(cardId.toString(), ignoreCache)
        var card = Card(cardDefinition)
        card.cardStatus = "stored"
        if (!ignoreCache) {
            persistCardState(card, true)
            card.cardStatus = "loaded"
            card = instance.cardPool.value!![cardId]!!
        }

        return card
    }

    /**
     * saveMetaData is passed as replacePool, so true also notifies observers.
     */
    private suspend fun persistCardState(card: Card, saveMetaData: Boolean = false) {
        addOrReplaceCard(card, saveMetaData)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun addOrReplaceCard(card: Card, replacePool: Boolean = false) {
        // Runs on Main because the LiveData value setter must be called on the main thread.
        withContext(Dispatchers.Main) {
            val pool = instance.cardPool.value ?: run {
                AppLogger.logError("Card pool is null. Shouldn't happen, as it's being initialized with an empty map and never set to anything else.")
                return@withContext
            }
            val previous = pool[card.id]

            pool[card.id] = card

            // Sticky card, so we keep what we know.
            if (previous?.definition?.metadata?.isSticky == true) {
                card.definition.metadata.copyFrom(previous.definition.metadata)
            }
            if (replacePool) {
                instance.cardPool.value = pool
            }
        }
    }

    /**
     * Each card is inserted without notifying, then a single reassignment notifies observers once.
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

    fun addToMyPlan(fromSchedule: MutableMap<Long, Card>) {
        ContextExecutor.pushTask { scope: CoroutineScope -> scope.launch {
            // Replaces the whole pool with the given map rather than merging it.
            cardPool.value = fromSchedule
        } }
    }

    suspend fun getCardDefinition(definitionId: String, ignoreCache: Boolean): FormState {
        val definition: FormState
        // The local read is used only when both debug mode and ignoreCache are set.
        if (AppUtils.instance.isDebug && ignoreCache) {
            val definitionJson = Helpers.readCard(definitionId)
            definition = AppCards.cardDeserialize(definitionJson)
        } else {
            val result = coroutineScope {
                HttpHelper.get("app/card/$definitionId/${AppUtils.instance.languageTag}")
            } as NetworkResponse
            definition = AppCards.cardDeserialize(result.getString())
        }

        return definition
    }

    fun markActivityComplete(projectId: String, activityId: String) {
        ContextExecutor.pushTask { scope: CoroutineScope -> scope.launch {
            // The in-place add is not seen by observers until the value is reassigned on the next
            // line.
            completedActivities.value!!.add("$projectId:$activityId")
            completedActivities.value = completedActivities.value
        } }
    }

    fun getCompletedActivities(): LiveData<MutableSet<String>> {
        return completedActivities
    }

    private fun doDismissCall(cardId: Long) {
        // Fire-and-forget: the response is ignored and no pool or LiveData state changes.
        GlobalScope.launch {
            // Send dismiss call, but do not update UI
            val endpoint = "cards/dismiss/$cardId"
            HttpHelper.post(endpoint, "\"true\"")
        }
    }

    @UiThread
    suspend fun getCardData(cardId: String, ignoreCache: Boolean = false): FormState? {
        // The queued task resolves the definition on the IO dispatcher. Each callback checks
        // isActive, so it does not resume a continuation that has already completed or been
        // cancelled.
        val cardDefinition = suspendCancellableCoroutine<Any?> { continuation ->
            ContextExecutor.pushTask({
                GlobalScope.launch(Dispatchers.IO) {
                    if (continuation.isActive) {
                        continuation.resume(instance.getCardDefinition(cardId, ignoreCache))
                    }
                }
            }, {
                // Give up without a result
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            })
        } as FormState?
        return cardDefinition
    }

    @UiThread
    suspend fun getCard(cardId: Long, ignoreCache: Boolean = false): Card? {
        // Same pattern as getCardData, but it resolves through fetchCard on the default
        // dispatcher.
        val card = suspendCancellableCoroutine<Any?> { continuation ->
            ContextExecutor.pushTask({
                GlobalScope.launch {
                    if (continuation.isActive) {
                        continuation.resume(instance.fetchCard(cardId, ignoreCache))
                    }
                }
            }, {
                // Give up without a result
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            })
        } as Card?
        return card
    }

    @UiThread
    fun completeActivity(projectId: String, activityId: String, cardId: Long) {
        // Notifies at once on the calling thread, then queues a second reassignment of the same
        // set before sending the dismiss call.
        completedActivities.value!!.add("$projectId:$activityId")
        completedActivities.value = completedActivities.value

        ContextExecutor.pushTask { scope: CoroutineScope -> scope.launch {
            completedActivities.value = completedActivities.value
        } }

        doDismissCall(cardId)
    }

}
