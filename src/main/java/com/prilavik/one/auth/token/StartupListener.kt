/*
 * Declares a single callback, onStartupResult, through which implementers receive a ValidityState.
 */
package com.prilavik.one.auth.token

import com.prilavik.one.utils.ValidityState

interface StartupListener {
    fun onStartupResult(validityState: ValidityState)
}
