/*
 * Tracks which ClickableUrlSpan a finger is on, shows it as pressed and selected, and lets it fire
 * only if the touch ends still on that span. ACTION_DOWN records the span, ACTION_MOVE releases it
 * once the finger leaves it, and any other action releases it and passes the event to
 * LinkMovementMethod. Touches not consumed by a link go to the touch listener of a LabelField2
 * stored in the view's tag, or else to the superclass. A single shared instance holds pressedSpan,
 * so that state is shared by every TextView using it.
 */
package com.prilavik.one.text

import android.annotation.SuppressLint
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import com.prilavik.one.mytemobile.R
import com.prilavik.one.views.LabelField2

class SelectableLinkMovementMethod : LinkMovementMethod() {
    private var pressedSpan: ClickableUrlSpan? = null

    private fun findClickableSpan(
        view: TextView,
        spannable: Spannable,
        event: MotionEvent
    ): ClickableSpan? {

        val x = event.x.toInt()
        val y = event.y.toInt()

        // Converts view coordinates to layout coordinates. For example, a touch at x=50 with 16px
        // start padding and no scroll lands at text x=34.
        val textPoxX = x - view.totalPaddingStart + view.scrollX
        val textPoxY = y - view.totalPaddingTop + view.scrollY

        val layout = view.layout
        val line = layout.getLineForVertical(textPoxY)
        val offset = layout.getOffsetForHorizontal(line, textPoxX.toFloat())

        val spans = spannable.getSpans(offset, offset, ClickableSpan::class.java)
        // Only the first span at the touched offset is used.
        return if (spans.isNotEmpty()) spans[0] else null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(
        textView: TextView,
        spannable: Spannable,
        event: MotionEvent
    ): Boolean {
        var res = false
        val span = findClickableSpan(textView, spannable, event)

        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                pressedSpan = span as? ClickableUrlSpan
                pressedSpan?.run {
                    setPressed(true)
                    Selection.setSelection(spannable, spannable.getSpanStart(this), spannable.getSpanEnd(this))
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val currentSpan = findClickableSpan(textView, spannable, event)
                if (currentSpan != pressedSpan && pressedSpan != null) {
                    pressedSpan!!.setPressed(false)
                    pressedSpan = null
                    Selection.removeSelection(spannable)
                }
            }
            else -> {
                pressedSpan?.let {
                    it.setPressed(false)
                    // This runs only while a span is pressed, so on ACTION_UP the superclass can
                    // call that span's onClick.
                    super.onTouchEvent(textView, spannable, event)
                    res = true
                }
                pressedSpan = null
                Selection.removeSelection(spannable)
            }
        }

        val parent = textView.getTag(R.id.field_parent_tag) as? LabelField2

        // Other ClickableSpan types go straight to LinkMovementMethod. For URL spans, or touches
        // on no span, an event not already handled falls to the parent's listener or the
        // superclass.
        return if (span == null || span is ClickableUrlSpan) {
            // Someone got in between with a listener for the textview, hand over the
            // events to that one instead of trying to resolve in this class.
            if (!res) {
                val touchListener = parent?.touchListener
                if (touchListener != null) {
                    touchListener.onTouch(textView, event)
                } else {
                    super.onTouchEvent(textView, spannable, event)
                }
            } else {
                res
            }
        } else {
            super.onTouchEvent(textView, spannable, event)
        }
    }

    companion object {
        /**
         * lazy builds the one instance on the first getInstance call, with synchronized
         * initialization by default.
         */
        private val instanceHolder = lazy { SelectableLinkMovementMethod() }

        fun getInstance(): SelectableLinkMovementMethod {
            return instanceHolder.value
        }
    }
}
