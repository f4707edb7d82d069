/*
 * Reads the long description from tracker content, giving null when the content or its description
 * is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.PartnerContent

object LongDescriptionMapper : Function<PartnerContent.TrackerContent?, String?> {
    override fun apply(input: PartnerContent.TrackerContent?): String? =
        input?.longDescription
}
