package com.prilavik.one.views

/** Views that may be dismissed. */
interface Dismissible {
    /**
     * Callers can check this before calling dismiss(), but nothing here enforces it.
     */
    fun isDismissible(): Boolean
    fun dismiss()
}
