package com.prilavik.one.text

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import com.prilavik.one.app.ViewModel
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Formats BBCode and HTML text for a TextView: BBCode becomes HTML ([format] with one argument),
 * HTML becomes styled text with lists ([PrilavikTagHandler]), clickable links ([ClickableUrlSpan])
 * and images that are loaded in the given scope and shown in the TextView once they arrive.
 */
object HtmlTextFormatter {

    private val options = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)

    // BBCode tag -> HTML, applied in this order. Lists use the tag handler's sul/sol/sli tags.
    private val bbCodeRules: List<Pair<Regex, String>> = listOf(
        Regex("\\s*\\n?\\s*\\[\\*]", options) to "[*]",
        Regex("\\n?\\[(/?list(=[^\\]]*)?)]\\n?", options) to "[$1]",
        Regex("\\[\\*](.*?)(?=\\[\\*]|\\[/list])", options) to "<sli>$1</sli>",
        Regex("\\[list=[^\\]]*](.*?)\\[/list]", options) to "<sol>$1</sol>",
        Regex("\\[list](.*?)\\[/list]", options) to "<sul>$1</sul>",
        Regex("\\[b](.*?)\\[/b]", options) to "<b>$1</b>",
        Regex("\\[i](.*?)\\[/i]", options) to "<i>$1</i>",
        Regex("\\[u](.*?)\\[/u]", options) to "<u>$1</u>",
        Regex("\\[(s|strike)](.*?)\\[/\\1]", options) to "<del>$2</del>",
        Regex("\\[code](.*?)\\[/code]", options) to "<code>$1</code>",
        Regex("\\[quote](.*?)\\[/quote]", options) to "<blockquote>$1</blockquote>",
        Regex("\\[h([1-6])](.*?)\\[/h\\1]", options) to "<h$1>$2</h$1>",
        Regex("\\[color=([^\\]]+)](.*?)\\[/color]", options) to "<font color=\"$1\">$2</font>",
        Regex("\\[size=[^\\]]+](.*?)\\[/size]", options) to "$1",
        Regex("\\[url=([^\\]]+)](.*?)\\[/url]", options) to "<a href=\"$1\">$2</a>",
        Regex("\\[url](.*?)\\[/url]", options) to "<a href=\"$1\">$1</a>",
        Regex("\\[email](.*?)\\[/email]", options) to "<a href=\"mailto:$1\">$1</a>",
        Regex("\\[img](.*?)\\[/img]", options) to "<img src=\"$1\"/>",
        Regex("\\r?\\n", options) to "<br/>"
    )

    /**
     * BBCode text as HTML.
     */
    fun format(text: String): String =
        bbCodeRules.fold(text) { html, (regex, replacement) -> regex.replace(html, replacement) }

    /**
     * BBCode text as styled text for the TextView; images load in [scope].
     */
    fun format(activity: Activity?, text: String?, textView: TextView?, scope: CoroutineScope?): CharSequence =
        format(activity, text, textView, null, scope)

    /**
     * BBCode text as styled text; image addresses may hold bindings of [viewModel].
     */
    fun format(
        activity: Activity?,
        text: String?,
        textView: TextView?,
        viewModel: ViewModel?,
        scope: CoroutineScope?
    ): CharSequence = createHtmlString(activity, text?.let { format(it) }, textView, scope, viewModel)

    /**
     * HTML as styled text for the TextView; images load in [scope] and replace their placeholder.
     */
    fun createHtmlString(
        activity: Activity?,
        html: String?,
        textView: TextView?,
        scope: CoroutineScope?,
        viewModel: ViewModel? = null
    ): CharSequence {
        if (html.isNullOrEmpty()) return ""
        val imageGetter = Html.ImageGetter { source ->
            val url = viewModel?.resolveBindings(source) ?: source
            LevelListDrawable().also { drawable ->
                drawable.addLevel(0, 0, ColorDrawable(0))
                drawable.setBounds(0, 0, 1, 1)
                if (activity != null && textView != null && scope != null && !url.isNullOrBlank()) {
                    scope.launch { loadImage(url, drawable, textView) }
                }
            }
        }
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, PrilavikTagHandler())
        val result = spanned as? Spannable ?: SpannableStringBuilder(spanned)
        ClickableUrlSpan.replaceUrlSpans(result)
        return result.trimEnd()
    }

    private suspend fun loadImage(url: String, target: LevelListDrawable, textView: TextView) {
        val image: Drawable = try {
            ImageLoader.loadImageForUrl(url)
        } catch (e: Exception) {
            AppLogger.logInfo("Could not load image $url", e)
            null
        } ?: return
        // Images wider than the text are scaled down to its width.
        val maxWidth = textView.width - textView.totalPaddingLeft - textView.totalPaddingRight
        val width = if (maxWidth in 1 until image.intrinsicWidth) maxWidth else image.intrinsicWidth
        val height = if (image.intrinsicWidth > 0) image.intrinsicHeight * width / image.intrinsicWidth else image.intrinsicHeight
        image.setBounds(0, 0, width, height)
        target.addLevel(1, 1, image)
        target.setBounds(0, 0, width, height)
        target.level = 1
        // Setting the text again lays it out with the image's size.
        textView.text = textView.text
    }
}
