/*
 * A LiveData that delivers each set value to its observer at most once. setValue raises a shared
 * flag, and each wrapped observer forwards a value only if it is the one that clears that flag.
 */
package com.prilavik.one.utils

import com.prilavik.one.logging.AppLogger
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.common.Logger
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    companion object {
        private const val TAG = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasObservers()) {
            AppLogger.logEvent(
                "Multiple observers registered but only one will be notified of changes.",
                tag = TAG
            )
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                // With several observers, the first wrapper to run clears the flag and the rest
                // skip the value.
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    @MainThread
    fun clearValue() {
        // Null goes through setValue, so an observer still receives null once.
        setValue(null)
    }

}
