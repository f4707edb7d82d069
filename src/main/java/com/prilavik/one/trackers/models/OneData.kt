/*
 * Holds one tracker entry, a required Content plus optional sections, built from a JSON string by
 * create through the shared klaxon instance. Derived flags read the partner string and partner
 * content.
 */
package com.prilavik.one.trackers.models

import com.beust.klaxon.JsonObject
import java.io.StringReader

@ExperimentalUnsignedTypes
data class OneData(val content: Content,
                   val reward: Reward? = null,
                   val activityProgress: ActivityProgress? = null,
                   val tracking: Tracking? = null,
                   val deviceTracking: DeviceTracking? = null,
                   val targeting: Targeting? = null,
                   val commentFeed: CommentFeed? = null,
                   val socialTracking: SocialTracking? = null,
                   val leaderboard: Leaderboard? = null) {
    /**
     * Fixed at construction from the partner's first dot segment, e.g. "yesnodaily.x" gives
     * YesNoDaily.
     */
    val type = OneDataType.getByPartnerValue(content.partner)
    val isTeamActivity: Boolean = socialTracking != null
    val shouldStartWebDirectly: Boolean
        get() = (content.partnerContent as? PartnerContent.TrackerContent)?.showExtendedDescription ?: false

    companion object {
        fun create(json: String): OneData? = klaxon.parseFromJsonObject<OneData>(klaxon.parser(OneData::class).parse(StringReader(json)) as JsonObject)
    }

    /**
     * Compares the second dot segment, so "x.activity" gives false, while a null partner or one
     * without a dot gives true.
     */
    val isPartnerActivity: Boolean
        get() = content.partner?.split(".")?.getOrNull(1) != "activity"
}
