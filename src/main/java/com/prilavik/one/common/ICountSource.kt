package com.prilavik.one.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

interface ICountSource {
    /**
     * Observable count for the given convID, delivered through LiveData.
     */
    fun getCount(convID: Int): LiveData<Int>
    fun getCounts(): MutableLiveData<Int?>
}
