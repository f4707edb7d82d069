package com.prilavik.one.chat.dataaccess

import androidx.lifecycle.MutableLiveData

/**
 * A process-wide singleton whose three values each start null until set.
 */
object ChatStateHolder {
    val integerData = MutableLiveData<Int>()
    val booleanData = MutableLiveData<Boolean>()
    val stringData = MutableLiveData<String>()
}
