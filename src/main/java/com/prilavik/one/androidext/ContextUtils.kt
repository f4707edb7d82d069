/*
 * Walks a context's wrapper chain to find the Activity behind it.
 */
package com.prilavik.one.androidext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Finds an activity instance from a context.
 */
fun Context.unwrap(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        // Peel one layer; reaching a non-wrapper context returns null.
        context = context.baseContext
    }
    return null
}
