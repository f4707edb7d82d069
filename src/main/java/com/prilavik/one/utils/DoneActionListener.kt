/*
 * Implements an editor-action listener: on the Done action it hides the soft keyboard of the
 * editing view and consumes the event, while other actions pass through unconsumed.
 */
package com.prilavik.one.utils

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.prilavik.one.androidext.hideSoftKeyboard

class DoneActionListener: TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v?.let { it.hideSoftKeyboard() }
            return true
        }
        return false
     }
}
