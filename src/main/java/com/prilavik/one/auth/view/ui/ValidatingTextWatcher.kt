package com.prilavik.one.auth.view.ui

import android.text.TextWatcher

/**
 * A [TextWatcher] that implements no-op implementations of
 * [TextWatcher.beforeTextChanged] and
 * [TextWatcher.onTextChanged].
 * 
 */
@Suppress("EmptyMethod")
interface ValidatingTextWatcher : TextWatcher {

    /**
     * Default no-op bodies leave afterTextChanged as the only method implementers must supply.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }
}
