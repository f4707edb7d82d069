package com.prilavik.one.card.data

import android.app.NotificationManager
import android.content.Context
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.Card
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.results.RequestResult
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

object CardRepository {

    private val repositoryLock = Mutex()

    private suspend fun purgeCardsCoroutine() {
        repositoryLock.withLock {
            cardPool.value?.clear() // Clear the card cache
        }
    }

    private suspend fun refreshStreamsCoroutine() {
        activeStreams.filter { it.type == StreamType.UpdatesType || it.type == StreamType.TasksType }
            .forEach { it.refresh() }
    }

    private fun removeCardCoroutine(cardId: Long, silent: Boolean)
    {
        val card = getCard(cardId)
        // Returning early when this card is already selected keeps a second removal of the same
        // card from running while the first is still pending.
        if (card == selectedCard.value)
            return

        selectedCard.value = card

        val selected = selectedCard.value
        if (selected != null) {
            if (!silent) {
                removeCard(selectedCard.value)
                selectedCard.postValue(null)
            } else {
                // Listeners hear about the removal at once; the card itself is only removed from
                // the snackbar callback.
                removeListeners.values.forEach { listener -> listener.invoke(selected.id, 0) }
                MessageQueue.showSnackRes(R.string.snack_successfully_dismissed, 3_000, {
                    removeCard(selected)
                    // Clear the selection only if it still holds this card, because another
                    // removal may have selected a different card in the meantime.
                    if (selectedCard.value == selected) selectedCard.value = null

                    fetchCardInBackground(cardId)
                }, R.string.snack_undo_dismissal, {
                    if (selectedCard.value == selected) selectedCard.value = null
                })
            }

            // Remove push notification, if it is from this card
            val mNotificationManager = PrilavikOne.appContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification id is the card id's Long.hashCode(), e.g. id 5 gives 5, so only a
            // notification posted under that id is cancelled.
            mNotificationManager.cancel(selected.id.hashCode())
        }
    }

    // Resumes the waiting continuation unless it is no longer active
    private class ResumeIfActiveBlock(private val continuation: CancellableContinuation<Any?>): () -> Unit {
        override fun invoke() = resumeIfActive()

        private fun resumeIfActive() {
            // Checking isActive means a cancelled or already resumed continuation is never
            // resumed.
            if (continuation.isActive) continuation.resume(null)
        }
    }
    
    private class ActivitiesInstance: Any() {
        
        private fun activitiesInstanceDone()
        {
            loadState.value = LoadState.DONE
            loadingFlag.value = true
        }
        
        private fun activitiesInstanceError() {
            loadState.value = LoadState.ERROR
        }
        private fun activitiesInstanceUpdate(cards: List<Card>)
        {
            cardIds.value = cards
        }
    }
    
    
    private class HubInstance: Any() {
        
        private suspend fun hubRefreshCoroutine(cardData: JSONObject) {
            val refreshedCardIds = CardRepository.parseCards(cardData)
                
            if (refreshedCardIds != null) {
                // This runs on a GlobalScope background thread, so the LiveData is set on Main.
                withContext (Dispatchers.Main) {
                    cardIds.value = refreshedCardIds
                }
                
                // The refresh time is stored only when parsing produced card ids.
                SecurePreferences.preferences.edit().putLong("com.prilavik.one.HUB_REFRESH_TIME", System.currentTimeMillis()).apply()
            }
            
            // The load is marked done even when parsing failed.
            withContext (Dispatchers.Main) {
                loadState.value = LoadState.DONE
                loadingFlag.value = true
            }
        }
        
        inner class HubRefreshCallback: (JSONObject) -> Unit {
            override fun invoke(cardData: JSONObject) {
                onCardData(cardData)
            }
            
            fun onCardData(cardData: JSONObject) {
                GlobalScope.launch { hubRefreshCoroutine(cardData) }
            }
        }
    }
    
    private class BookmarksInstance: Any() {
        
        private suspend fun bookmarksRefresh(result: RequestResult) {
            // Callers must pass a JsonResult; any other result throws ClassCastException.
            val success = result as JsonResult
            val refreshedCardIds = CardRepository.parseCards(success.data)
            
            if (refreshedCardIds != null) {
                cardIds.value = refreshedCardIds
            }
            
            loadState.value = LoadState.DONE
            loadingFlag.value = true
        }
    }

}
