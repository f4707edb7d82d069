/*
 * Declares the two notifications a login flow sends: started and failed.
 */
package com.prilavik.one.login

interface LoginCallbacks {
    fun onLoginStarted()
    fun onLoginFailed()
}
