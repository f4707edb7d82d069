package com.prilavik.one.androidext

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import java.util.LinkedList
import org.jsoup.Jsoup

/**
 * Formats a string with styles of words.
 *
 * @param elements words to replace "%s" in the original string with.
 * @param elementStyles styles of the elements.
 * @param span the default style, defaults to the font in the system.
 */
fun String.formatSpan(
    elements: List<String>,
    elementStyles: List<StyleSpan>,
    span: StyleSpan? = null
): SpannableString {
    // Text after the last placeholder still forms a split, so "a%sb" gives two splits for one
    // placeholder.
    val splits = split("%s")
    var spannable = SpannableStringBuilder()
    val queueContent = LinkedList<String>(elements)
    val queueStyle = LinkedList<StyleSpan>(elementStyles)
    for (split in splits) {
        val spannableSplit = SpannableString(split)
        spannableSplit.setSpan(span ?: Typeface.DEFAULT, 0, split.length, 0)
        spannable.append(spannableSplit)
        // Each split is followed by the next element, if one is left; styles pair with elements by
        // position.
        val spannableElement = queueContent.poll()
        val styledSpan = queueStyle.poll()
        if (spannableElement != null) {
            val spannableWord = SpannableString(spannableElement)
            spannableWord.setSpan(styledSpan, 0, spannableElement.length, 0)
            spannable.append(spannableWord)
        }
    }
    return SpannableString.valueOf(spannable)
}

/**
 * Strips html tags from a string.
 */
fun String.stripHtml(trimResult: Boolean = false): String =
    Jsoup.parse(this).text().run {
        if (trimResult) trim() else this
    }
