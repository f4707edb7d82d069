/*
 * Turns tracker content into a hint string by formatting its amount unit into the hint-prefix
 * string resource; null content or a null unit gives null.
 */
package com.prilavik.one.trackers.viewmodels

import android.app.Application
import androidx.arch.core.util.Function
import com.prilavik.one.mytemobile.R
import com.prilavik.one.trackers.models.PartnerContent

class AmountUnitHintMapper(
    private val application: Application
) : Function<PartnerContent.TrackerContent?, String?> {
    override fun apply(input: PartnerContent.TrackerContent?): String? =
        input?.amountUnit?.let { application.getString(R.string.tracker_hint_prefix, it) }
}
