package com.prilavik.one.searchmodel.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * What the search layout binds (fragment_search, SearchBinding2): the query, two-way, and whether
 * the clear button, the results list and the progress bar show (ViewUtils.setGoneUnlessTrue shows a
 * view for true).
 */
interface SearchPresenter {
    val searchQuery: MutableLiveData<String>
    val clearButtonVisible: LiveData<Boolean>
    val resultsVisible: LiveData<Boolean>
    val progressVisible: LiveData<Boolean>
}
