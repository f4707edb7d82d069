/*
 * Calls onCardRemoved when CardRepository reports removal of the current card, whose id is a
 * mutable field assigned after construction.
 */
package com.prilavik.one.cardtimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.card.data.CardRepository

class CardTimerViewModel private constructor(
        var onCardRemoved: () -> Unit) : ViewModel() {

    /**
     * Until assigned, the listener only fires for a removal reported with id -1L.
     */
    var cardId =  -1L


    init {
        CardRepository.addRemoveListener(this) { cardId, _ ->
            if (cardId == this.cardId) {
                onCardRemoved()
            }
        }
    }


    class Factory (private val onCardRemoved: () -> Unit) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CardTimerViewModel(onCardRemoved) as T
        }
    }
}
