/*
 * Two shapes of partner-specific content: a tracker variant with texts, links and payload, and a
 * fallback that holds only a browse link.
 */
package com.prilavik.one.trackers.models

import android.net.Uri
import com.beust.klaxon.JsonObject

sealed class PartnerContent {
    /**
     * Only this variant can switch on OneData.shouldStartWebDirectly, through
     * showExtendedDescription; every field has a default.
     */
    data class TrackerContent(
            val shortDescription: String? = null,
            val longDescription: String? = null,
            val strategyText: String? = null,
            val joinActivityLink: Uri? = null,
            val joinActivityPayload: JsonObject? = null,
            val amountUnit: String? = null,
            val buttonText: String? = null,
            val targetUrl: Uri? = null,
            val listeningToolUrl: Uri? = null,
            val showExtendedDescription: Boolean = false
    ) : PartnerContent()

    data class FallbackContent(val browseActivityLink: Uri? = null) : PartnerContent()
}
