/*
 * Callbacks that report loading, error and offline flag changes while loading.
 */
package com.prilavik.one.utils

interface ProgramStateListener {
    fun onLoadingChanged(loading: Boolean)
    fun onErrorChanged(error: Boolean)
    fun onOfflineChanged(offline: Boolean)
}
