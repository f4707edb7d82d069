package com.prilavik.one.common.messages

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * A ViewModel with a coroutine scope whose job is cancelled when the ViewModel is cleared.
 */
class ScopedViewModel : ViewModel() {
    private val job = Job()
    /**
     * Because job is part of this context, coroutines launched in scope end when job is cancelled.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.plus(job))

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
