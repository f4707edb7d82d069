package com.prilavik.one.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.common.models.NetworkResource
import com.prilavik.one.common.models.Status
import com.prilavik.one.data.Card
import com.prilavik.one.profile.models.ChannelProfile
import com.prilavik.one.search.dataaccess.ChannelRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class SearchViewModel : ViewModel() {
    private val sourceCards: LiveData<List<Card>> = CardRepository.cards
    val filteredCards: LiveData<List<Card>> = MediatorLiveData<List<Card>>().apply {
        addSource(sourceCards) {
            applyCardFilter(it, CardRepository.selectedCard.value)
        }
        addSource(CardRepository.selectedCard) {
            applyCardFilter(sourceCards.value, it)
        }
    }
    val searchActive: LiveData<Boolean> = CardRepository.loadingState // Boolean

    init {
        Transformations.map(searchActive) { it != true }
    }

    val searchQuery = MutableLiveData<String>()
    val searchEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(searchQuery) {
            computeSearchEnabled(this, it, searchActive.value)
        }
        addSource(searchActive) {
            computeSearchEnabled(this, searchQuery.value, it)
        }
    }
    private val manualSearchEnabled = MutableLiveData<Boolean>().apply { value = true }
    val searchEnabledState: LiveData<Boolean> = manualSearchEnabled

    private val channelRepository = ChannelRepository()
    /**
     * With a SupervisorJob, one failing child doesn't cancel the other coroutines in this scope.
     */
    private val viewModelJob = SupervisorJob()
    private val viewModelScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    private val channelResource: LiveData<NetworkResource<List<ChannelProfile>>> = channelRepository.fetchChannels(viewModelScope)

    val channelProfiles: LiveData<List<ChannelProfile>> = Transformations.map(channelResource) { it.data }
    val channelLoading: LiveData<Boolean> = Transformations.map(channelResource) { it.status == Status.LOADING }

    // Publishes the cards without the currently selected one.
    private fun applyCardFilter(list: List<Card>?, it: Card?) {
        // The cast holds because filteredCards is a MediatorLiveData; its sources fire only once
        // observed, after this property is assigned.
        val cards = filteredCards as MutableLiveData<List<Card>>
        if (list == null) {
            // Null is set only when a value is present, so observers don't get a repeated null.
            if (cards.value != null) {
                cards.value = null
            }
            return
        }
        val result = if (it == null) {
            list
        } else {
            // This compares by identity, so an equal but distinct Card object stays in the list.
            list.filter { item ->
                item !== it
            }
        }
        cards.value = result
    }

    private fun computeSearchEnabled(target: MutableLiveData<Boolean>, query: String?, active: Boolean?) {
        // Enabled only for a non-empty query while not loading; a null loading state counts as not
        // loading.
        target.value = !(query == null || query.isEmpty() || active == true)
    }

    fun setManualSearchEnabled(enabled: Boolean) {
        manualSearchEnabled.value = enabled
    }

    fun submitSearchQuery() = searchQuery.value?.let {
        if (it.isNotBlank()) {
            CardRepository.search(it)
            // This stays false until setManualSearchEnabled turns it back on.
            manualSearchEnabled.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        CardRepository.clearCards()
        // This stops the channel fetch started at construction.
        viewModelJob.cancel()
    }
}
