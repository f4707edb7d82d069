package com.prilavik.one.profile.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import com.prilavik.one.app.Card
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.card.data.CardRepository.StreamCard
import com.prilavik.one.card.data.CardRepository.StreamType
import com.prilavik.one.card.data.CardRepository.LoadState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.profile.models.ProfileType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * ViewModel for the bookmarked cards of a profile
 *
 * Allows us to persist scroll position through the {@link #scrollPosition} field
 */
class ProfileBookmarksViewModel(
    private val userId: Long,
    private val profileType: ProfileType
) : ViewModel() {

    private val isOwnProfile: Boolean =
        profileType == ProfileType.USER && UserData.userId == userId

    private val job = SupervisorJob()

    init {
        CoroutineScope(Dispatchers.Main + job)
    }

    private val scope = CoroutineScope(Dispatchers.IO + job)

    // Bookmarks are only available on the current user's own profile
    private val cardsRepository: StreamCard? = if (isOwnProfile) CardRepository.getStream(StreamType.BookmarksType) else null

    /**
     * Reactive flag of the loading state for the cards
     */
    val isLoading: LiveData<Boolean>? = cardsRepository?.let { it.loadState.map(BookmarksLoadingMapper::apply) }

    /**
     * Reactive list to the cards
     */
    val cards: LiveData<List<Card>>? = cardsRepository?.cards

    /**
     * Scroll position in the card list
     */
    val scrollPosition = MutableLiveData<Int>()

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    /**
     * Refresh the cached cards.
     */
    fun refreshCards() = scope.launch {
        cardsRepository?.refresh()
    }

    class ProfileBookmarksViewModelFactory(private val userId: Long, private val profileType: ProfileType) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ProfileBookmarksViewModel(userId, profileType) as T
        }
    }

    private object BookmarksLoadingMapper : Function<LoadState, Boolean> {
        override fun apply(input: LoadState): Boolean {
            return input == LoadState.LOADING
        }
    }
}
