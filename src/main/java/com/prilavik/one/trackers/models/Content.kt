/*
 * Content item model; Klaxon uses PartnerContentAdapter and the partner value to choose
 * partnerContent's concrete type.
 */
package com.prilavik.one.trackers.models

import android.net.Uri
import com.beust.klaxon.TypeFor

data class Content(

    val activityId: String,
    @TypeFor(field = "partnerContent", adapter = PartnerContentAdapter::class)
    val partner: String? = null,
    val partnerLink: Uri,
    val title: String? = null,
    val categoryType: String? = null,
    val categoryLabel: String? = null,
    val partnerContent: PartnerContent? = null,
    val featured: Featured? = null,
    val image: Image? = null,
) {
    companion object {
        const val FEATURED_CATEGORY_TYPE = "Featured"
    }

    /**
     * An exact, case-sensitive match on categoryType, computed once when the object is built.
     */
    val isFeatured: Boolean = categoryType == FEATURED_CATEGORY_TYPE
}
