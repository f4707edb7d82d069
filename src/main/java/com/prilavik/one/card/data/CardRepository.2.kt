package com.prilavik.one.card.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.app.Card
import com.prilavik.one.common.log.logWarning
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.Result
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.common.ui.DialogHelper
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import java.net.URLEncoder

/**
 * Repository that represents the state of the card collection.
 * As cards are loaded they are added to a pool with card data indexed by ID.
 * Card order and grouping is decided by one or several instances of a [List] of [Card].
 * For each group of cards there is an instance of [LiveData], from which card data can be retrieved and observed.
 */
object CardRepository {

    /**
     * Recomputes the combined value of [stream] whenever its cards, the selected card,
     * the card pool or the removed card IDs change.
     */
    private fun observeStreamSources(stream: StreamInstance, mediator: MediatorLiveData<List<Card>>) {
        // Each source passes its fresh value and reads the latest of the other three, so any
        // single change recomputes the whole combined list.
        mediator.addSource(stream.cards) { cards ->
            mediator.value = stream.combine(cards, selectedCard.value, cardPool.value, removedCardIds.value)
        }
        mediator.addSource(selectedCard) { card ->
            mediator.value = stream.combine(stream.cards.value, card, cardPool.value, removedCardIds.value)
        }
        mediator.addSource(cardPool) { pool ->
            mediator.value = stream.combine(stream.cards.value, selectedCard.value, pool, removedCardIds.value)
        }
        mediator.addSource(removedCardIds) { removed ->
            mediator.value = stream.combine(stream.cards.value, selectedCard.value, cardPool.value, removed)
        }
    }

    private suspend fun refreshProfile(profile: ProfileInstance, result: Result) {
        // The cast throws if the result is not a JsonResult. A null parse leaves the existing
        // cards unchanged.
        parseCards((result as JsonResult).data)?.let(profile.cards::setValue)
        profile.state.value = LoadState.DONE
        profile.loading.value = true
    }

    private suspend fun refreshSearch(searchInstance: SearchInstanceImpl, result: Result) {
        parseCards((result as JsonResult).data)?.let(searchInstance.cards::setValue)
        searchInstance.state.value = LoadState.DONE
        searchInstance.loading.value = true
    }

    private fun startSearch(query: String) {
        GlobalScope.launch {
            // Values are posted rather than set because this coroutine does not run on the main
            // thread.
            val loading = isLoading as MutableLiveData<Boolean>
            loading.postValue(true)
            val any = withContext(Dispatchers.Default) { HttpHelper.get(
                "/cards/search/?q=${URLEncoder.encode(query, "UTF-8")}&count=25&skip=0"
            ) }
            val results = cards as MutableLiveData<List<Card>>
            // A VoidResult is treated as a timeout and offers a retry of the same query; any other
            // non-JSON result clears the results.
            when (any) {
                is VoidResult -> DialogHelper.showDialog(
                    R.string.error_search_timeout,
                    R.string.error_search_timeout_retry,
                    R.string.yes_text,
                    { search(query) },
                    R.string.no_text
                )
                is JsonResult -> results.postValue(parseSearchResults(any.data))
                else -> results.postValue(emptyList())
            }
            // The loading flag is cleared on every outcome, including the timeout dialog.
            loading.postValue(false)
        }
    }

    /**
     * The lock covers the whole body, so the pool check, the persist and the stream creation
     * cannot interleave with other locked updates.
     */
    private suspend fun addCardToHub(card: Card) = repositoryLock.withLock {
        // Persist the card if the pool doesn't know it yet
        cardPool.value?.get(card.id) ?: persistCardState(card)

        // Insert the card into the updates stream, creating that stream if needed
        cardPool.value?.run {
            // A missing updates stream is created and registered in activeStreams before the card
            // is inserted.
            insertCard(
                this,
                (activeStreams.find { it.type == StreamType.UpdatesType } ?: UpdatesInstance().also { new ->
                    activeStreams.add(
                        new
                    )
                }),
                card
            )
        } ?: run {
            //Broken invariant
            AppLogger.logWarning("This should not happen. cardPool LiveData should have a non-null value.")
        }
    }

    /**
     * run() uses setValue, so it must be called on the main thread.
     */
    private data class TasksPostValueCoroutine(private val cards: List<Card>, private val tasks: TasksInstance) {
        fun run() { tasks.cards.value = cards }
    }

    private data class TasksRefreshDoneCoroutine(private val tasks: TasksInstance) {
        fun run() {
            tasks.state.value = LoadState.DONE
            tasks.loading.value = true
        }
    }

    private data class TasksRefreshErrorCoroutine(private val tasks: TasksInstance) {
        fun run() { tasks.state.value = LoadState.ERROR }
    }

    private object CardListLiveDataFactory : () -> MutableLiveData<List<Card>> {
        override fun invoke(): MutableLiveData<List<Card>> = MutableLiveData()
    }
}
