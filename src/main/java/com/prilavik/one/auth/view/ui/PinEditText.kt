/*
 * Text field for PIN entry that turns a soft-keyboard backspace into DEL key events. It calls
 * gotoPreviousAction when DEL is pressed with nothing before the cursor, so the caller can react
 * to a backspace on an empty field.
 */
package com.prilavik.one.auth.view.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

class PinEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Runs on each DEL press while the field is empty or the cursor sits at the start; when null,
     * nothing extra happens.
     */
    var gotoPreviousAction: (() -> Unit)? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // The !! throws if the base class returns no connection.
        val ic: InputConnection = super.onCreateInputConnection(outAttrs)!!
        return DeleteKeyInputConnection(this, ic, true)
    }

    private class DeleteKeyInputConnection(private val editText: PinEditText, target: InputConnection, mutable: Boolean)
        : InputConnectionWrapper(target, mutable) {

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // A one-character backward delete is sent again as a DEL down/up pair, so
            // sendKeyEvent's check also covers it. This returns true only if both sends succeed.
            return if (beforeLength == 1 && afterLength == 0) {
                sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            } else super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            return if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                // Only the DOWN event is checked, so the callback fires once per press, and the
                // event is still passed on afterwards.
                if ((editText.text?.length ?: 0) == 0 || editText.selectionStart == 0 && editText.selectionEnd == 0) {
                    editText.gotoPreviousAction?.invoke()
                }
                super.sendKeyEvent(event)
            } else super.sendKeyEvent(event)
        }
    }
}
