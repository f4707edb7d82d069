/*
 * Observer that sets its MediatorLiveData flag to false on every change, ignoring the value.
 */
package com.prilavik.one.activities

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class ClearFlagObserver(private val flag: MediatorLiveData<Boolean>) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        flag.value = false
    }

}
