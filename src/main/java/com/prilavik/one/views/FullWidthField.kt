/*
 * Contract for fields that can span the full width and run callbacks.
 */
package com.prilavik.one.views

interface FullWidthField {
    fun isVisible(): Boolean

    fun isFullWidth(): Boolean

    fun setCallback(callback: Callback)

    fun interface Callback {
        fun run()
    }
}
