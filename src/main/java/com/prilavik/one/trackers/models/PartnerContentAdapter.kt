/*
 * Tells Klaxon which PartnerContent subclass to build from a discriminator value.
 */
package com.prilavik.one.trackers.models

import com.beust.klaxon.TypeAdapter
import com.prilavik.one.logging.AppLogger
import kotlin.reflect.KClass

class PartnerContentAdapter : TypeAdapter<PartnerContent> {
    override fun classFor(type: Any): KClass<out PartnerContent> {
        // Prefix match: any string starting with one of these three partner values maps to
        // TrackerContent, while non-strings and other values fall through.
        if (type is String && (type.startsWith(OneDataType.OneTimeEvent.partnerValue) ||
                        type.startsWith(OneDataType.YesNoDaily.partnerValue) ||
                        type.startsWith(OneDataType.AddAllNumbers.partnerValue))
        ) {
            return PartnerContent.TrackerContent::class
        }
        AppLogger.logInfo("Unknown partner value: $type")
        return PartnerContent.FallbackContent::class
    }
}
