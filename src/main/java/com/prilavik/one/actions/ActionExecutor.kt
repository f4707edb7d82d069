package com.prilavik.one.actions

import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.FieldComponent

interface ActionExecutor {
    /**
     * Suspending, so call it from a coroutine; the view model may be omitted. A null component
     * counts as handled.
     */
    suspend fun executeAction(component: FieldComponent<*>?, viewModelScope: ViewModel? = null): Boolean
    fun reset()
}
