/*
 * Derives an emptiness flag from the text LiveData through a mediator that emits only when the
 * flag changes.
 */
package com.prilavik.one.social.viewmodels

import android.text.Editable
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TextInputViewModel : ViewModel() {
    val textLiveData: MutableLiveData<Editable> = MutableLiveData()

    private val isEmptyLiveData = MediatorLiveData<Boolean>().apply {
        addSource(textLiveData) { editable ->
            val current = value
            val isEmpty = editable == null || editable.isEmpty()
            // Equal values are skipped, so observers hear only changes; the first text always
            // emits because current starts null.
            if (current != isEmpty) {
                value = isEmpty
            }
        }
    }

    val isEmpty: MediatorLiveData<Boolean>
        get() = isEmptyLiveData
}
