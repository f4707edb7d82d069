/*
 * Declares host lifecycle events that a field can receive on top of its field callbacks.
 */
package com.prilavik.one.views

import android.os.Bundle

interface LifecycleCallbacks : FieldCallbacks {
    fun onStart()
    fun onStop()
    fun onDestroy()
    fun onSaveState(savedState: Bundle?)
    fun onLowMemory()
}
