package com.prilavik.one.chat.dataaccess

import androidx.lifecycle.MutableLiveData

/**
 * A process-wide singleton whose four values each start null until set. loading is true while
 * the channel list is being fetched.
 */
object ChatStateHolder {
    val integerData = MutableLiveData<Int>()
    val booleanData = MutableLiveData<Boolean>()
    val stringData = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
}
