/*
 * Exposes a single boolean status as LiveData for lifecycle-aware observers.
 */
package com.prilavik.one.common

import androidx.lifecycle.LiveData

interface StatusProvider {
    val statusLiveData: LiveData<Boolean>
}
