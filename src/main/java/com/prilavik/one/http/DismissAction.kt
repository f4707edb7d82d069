/*
 * Callback object that starts logout through AuthManager when invoked.
 */
package com.prilavik.one.http

import com.prilavik.one.authflow.AuthManager

object DismissAction: () -> Unit {
    override fun invoke() {
        AuthManager.launchLogout()
    }
}
