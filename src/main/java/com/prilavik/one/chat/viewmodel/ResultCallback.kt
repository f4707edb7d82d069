/*
 * Adapts a chat CallbackListener to two lambdas, one for failure and one for success; each
 * defaults to doing nothing.
 */
package com.prilavik.one.chat.viewmodel

import com.twilio.chat.CallbackListener
import com.twilio.chat.ErrorInfo

class ResultCallback<T> constructor(
    private val fail: (ErrorInfo) -> Unit = {},
    private val success: (T) -> Unit = {}
) : CallbackListener<T>() {
    override fun onError(err: ErrorInfo) {
        fail(err)
    }

    override fun onSuccess(it: T) {
        success(it)
    }
}
