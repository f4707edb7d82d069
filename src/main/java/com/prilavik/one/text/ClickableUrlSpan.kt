/*
 * Replaces plain URL spans in a Spannable with a span that draws links in a fixed color with no
 * underline, switches text and background colors while pressed, and opens its URL on click.
 * SelectableLinkMovementMethod toggles the pressed flag during touches, and the new colors show on
 * the next redraw.
 */
package com.prilavik.one.text

import android.net.Uri
import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.prilavik.one.androidext.unwrap
import com.prilavik.one.http.openUri

class ClickableUrlSpan(url: String, private val normalColor: Int, private val pressedTextColor: Int,
                       private val pressedBackgroundColor: Int) : URLSpan(url) {
    private var pressed = false

    fun setPressed(isPressed: Boolean) {
        pressed = isPressed
    }

    override fun onClick(widget: View) {
        // If unwrap returns null, the click does nothing.
        val activity = widget.context.unwrap()
        if (activity != null) {
            val uri = Uri.parse(url)
            openUri(activity, uri)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = if(pressed) pressedTextColor else normalColor
        // When not pressed, the background set by the superclass is kept.
        ds.bgColor = if(pressed) pressedBackgroundColor else ds.bgColor
        ds.isUnderlineText = false
    }

    companion object {
        fun replaceUrlSpans(text: Spannable) {
            // Subclasses match too, so calling this again replaces already converted spans with
            // fresh ones.
            val spans = text.getSpans(0, text.length, URLSpan::class.java)
            for (span in spans) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                text.setSpan(ClickableUrlSpan(span.url, 0xFF0099CC.toInt(), 0xFF2266AA.toInt(), 0x00000000), start, end, 0)
            }
        }
    }

}
