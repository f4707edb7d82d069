/*
 * Returns the content title with HTML removed by stripHtml, or null when the content or its title
 * is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.androidext.stripHtml
import com.prilavik.one.trackers.models.Content

object TitleMapper : Function<Content?, String?> {
    override fun apply(input: Content?): String? =
        input?.title?.stripHtml()
}
