/*
 * Exposes a card search screen's state as LiveData built from CardRepository and
 * ChannelRepository. The card list is re-filtered against the selected card whenever either
 * changes. Search is enabled from the query text and the repository's active state. Submitting a
 * query starts a repository search and lowers the manual enable flag. Clearing the model empties
 * the card list and cancels the scope that loads channels.
 */
package com.prilavik.one.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.common.models.NetworkResource
import com.prilavik.one.common.models.Status
import com.prilavik.one.app.Card
import com.prilavik.one.profile.models.ChannelProfile
import com.prilavik.one.search.dataaccess.ChannelRepository
import com.prilavik.one.searchmodel.presenter.SearchPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class SearchViewModel : ViewModel(), SearchPresenter {
    private val sourceCards: LiveData<List<Card>> = CardRepository.getCards()
    /**
     * Each callback reads the other source's current value, so a change on either side re-filters.
     * applyCardFilter publishes by casting this field back.
     */
    val filteredCards: LiveData<List<Card>> = MediatorLiveData<List<Card>>().apply {
        addSource(sourceCards) {
            applyCardFilter(it, CardRepository.getSelectedCard().value)
        }
        addSource(CardRepository.getSelectedCard()) {
            applyCardFilter(sourceCards.value, it)
        }
    }
    val searchActive: LiveData<Boolean> = CardRepository.getState() // Boolean

    override val progressVisible: LiveData<Boolean> = searchActive

    override val searchQuery = MutableLiveData<String>()
    val searchEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(searchQuery) {
            computeSearchEnabled(this, it, searchActive.value)
        }
        addSource(searchActive) {
            computeSearchEnabled(this, searchQuery.value, it)
        }
    }
    override val clearButtonVisible: LiveData<Boolean> = searchEnabled
    /**
     * True only when the filtered list is non-null and non-empty.
     */
    override val resultsVisible: LiveData<Boolean> = filteredCards.map { !it.isNullOrEmpty() }
    private val manualSearchEnabled = MutableLiveData<Boolean>().apply { value = true }
    val searchEnabledState: LiveData<Boolean> = manualSearchEnabled

    private val channelRepository = ChannelRepository()
    private val viewModelJob = SupervisorJob()
    /**
     * Main-thread scope for channel loading, cancelled through viewModelJob in onCleared.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    private val channelResource: LiveData<NetworkResource<List<ChannelProfile>?>> = channelRepository.getChannels(viewModelScope)

    val channelProfiles: LiveData<List<ChannelProfile>?> = channelResource.map { it.data }
    val channelLoading: LiveData<Boolean> = channelResource.map { it.status == Status.LOADING }

    // Publishes the cards without the currently selected one.
    private fun applyCardFilter(list: List<Card>?, it: Card?) {
        // The cast holds because the field is a MediatorLiveData, which extends MutableLiveData.
        val cards = filteredCards as MutableLiveData<List<Card>>
        if (list == null) {
            // A null list clears the output, but only if it isn't already null, so no repeat null
            // is emitted.
            if (cards.value != null) {
                cards.value = null
            }
            return
        }
        val result = if (it == null) {
            list
        } else {
            // Compares by identity, so an equal but distinct Card stays: with [a, b] and b
            // selected, the result is [a].
            list.filter { item ->
                item !== it
            }
        }
        cards.value = result
    }

    private fun computeSearchEnabled(target: MutableLiveData<Boolean>, query: String?, active: Boolean?) {
        // A query of "x" with active false or null gives true. An empty or null query, or active
        // true, gives false.
        target.value = !(query == null || query.isEmpty() || active == true)
    }

    fun setManualSearchEnabled(enabled: Boolean) {
        manualSearchEnabled.value = enabled
    }

    /**
     * A null or blank query does nothing and leaves manualSearchEnabled unchanged.
     */
    fun submitSearchQuery() = searchQuery.value?.let {
        if (it.isNotBlank()) {
            CardRepository.search(it)
            manualSearchEnabled.value = false
        }
    }

    override fun onCleared() {
        super.onCleared()
        CardRepository.clearCardList()
        viewModelJob.cancel()
    }
}
