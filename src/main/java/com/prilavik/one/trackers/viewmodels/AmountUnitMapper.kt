/*
 * Reads the amount unit only when the data's partner content is tracker content; any other content
 * type or a null link gives null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.PartnerContent

object AmountUnitMapper : Function<OneData?, String?> {
    override fun apply(oneData: OneData?): String? =
        (oneData?.content?.partnerContent as? PartnerContent.TrackerContent)?.amountUnit
}
