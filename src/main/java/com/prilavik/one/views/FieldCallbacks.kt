package com.prilavik.one.views

/**
 * Hooks that implementers provide for a field being shown and hidden.
 */
interface FieldCallbacks {
    fun onShow();
    fun onHide();
}
