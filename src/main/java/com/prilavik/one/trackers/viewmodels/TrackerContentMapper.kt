/*
 * Narrows the content's partner content to tracker content with a safe cast, so any other partner
 * content type or null yields null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.Content
import com.prilavik.one.trackers.models.PartnerContent

object TrackerContentMapper : Function<Content?, PartnerContent.TrackerContent?> {
    override fun apply(input: Content?): PartnerContent.TrackerContent? =
        input?.partnerContent as? PartnerContent.TrackerContent
}
