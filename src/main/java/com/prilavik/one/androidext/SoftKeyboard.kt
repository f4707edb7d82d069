/*
 * Hides or shows the soft keyboard for a view through the system InputMethodManager.
 */
package com.prilavik.one.androidext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard.
 */
fun View.hideSoftKeyboard() {
    val context = this.context ?: return
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hiding targets the window holding this view, identified by its window token, with no flags.
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Shows the soft keyboard.
 */
fun View.showSoftKeyboard() {
    val context = this.context ?: return
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}
