package com.prilavik.one.searchmodel.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What the search layout binds (fragment_search, SearchBinding2): the query, two-way, and the
 * visibility of the clear button, the results list and the progress bar.
 */
interface SearchPresenter {
    val searchQuery: MutableLiveData<String>
    val clearButtonHidden: LiveData<Boolean>
    val resultsHidden: LiveData<Boolean>
    val progressHidden: LiveData<Boolean>
}
