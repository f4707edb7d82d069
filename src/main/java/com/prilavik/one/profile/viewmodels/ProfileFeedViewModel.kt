/*
 * Exposes a profile's card feed to the UI, using a repository stream chosen by profile type and
 * user id for both the card list and a load state mapped to a Boolean loading flag. Refreshes run
 * on an IO-dispatcher scope built on a SupervisorJob, so clearing the ViewModel cancels any
 * refresh still in flight.
 */
package com.prilavik.one.profile.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import com.prilavik.one.app.Card
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.card.data.CardRepository.LoadState
import com.prilavik.one.profile.models.ProfileType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * ViewModel for the card feed of a profile
 */
class ProfileFeedViewModel(private val userId: Long, private val profileType: ProfileType) : ViewModel() {

    /**
     * Fetched once at construction; isLoading and cards both read from this same stream.
     */
    private val cardsRepository = CardRepository.getProfileStream(profileType, userId)

    private val job = SupervisorJob()

    init {
        CoroutineScope(Dispatchers.Main + job)
    }

    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Reactive flag of the loading state for the cards
     */
    val isLoading: LiveData<Boolean> = cardsRepository.loadState.map(FeedLoadingMapper::apply)

    /**
     * Reactive list to the cards
     */
    val cards: LiveData<List<Card>> = cardsRepository.cards

    override fun onCleared() {
        super.onCleared()
        // Cancelling the shared job stops coroutines launched by refreshCards, because scope is
        // built on it.
        job.cancel()
    }

    /**
     * Refresh the cached cards.
     */
    fun refreshCards() = scope.launch {
        cardsRepository.refresh()
    }

    class ProfileFeedViewModelFactory(private val userId: Long, private val profileType: ProfileType) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked: a ProfileFeedViewModel is returned whatever modelClass asks
            // for.
            @Suppress("UNCHECKED_CAST")
            return ProfileFeedViewModel(userId, profileType) as T
        }
    }

    private object FeedLoadingMapper : Function<LoadState, Boolean> {
        override fun apply(input: LoadState): Boolean {
            // Only LOADING maps to true; every other state reads as not loading.
            return input == LoadState.LOADING
        }
    }
}
