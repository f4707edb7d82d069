/*
 * Holds a fixed card id and calls onCardRemoved when CardRepository reports that card removed. Its
 * two coroutine scopes share one SupervisorJob, so clearing the view model cancels work in both.
 */
package com.prilavik.one.cardtimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.card.data.CardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CardRemovalViewModel private constructor(
        val cardId : Long, var onCardRemoved: () -> Unit) : ViewModel() {

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings in either
     * scope.
     */
    private val job = SupervisorJob()
    val mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    init {
        CardRepository.addRemoveListener(this) { cardId, _ ->
            if (cardId == this.cardId) {
                onCardRemoved()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the shared job stops pending coroutines in both mainScope and ioScope.
        job.cancel()
    }

    class Factory (private val cardId: Long, private val onCardRemoved: () -> Unit) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CardRemovalViewModel(cardId, onCardRemoved) as T
        }
    }
}
