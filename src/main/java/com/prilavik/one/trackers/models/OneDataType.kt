/*
 * Maps the first dot segment of a partner string to a tracker type, falling back to None.
 */
package com.prilavik.one.trackers.models

enum class OneDataType(val partnerValue: String) {
    None(""),
    OneTimeEvent(ONE_TIME_EVENT),
    YesNoDaily(YES_NO_DAILY),
    AddAllNumbers(ADD_ALL_NUMBERS);

    companion object {
        fun getByPartnerValue(partnerValue: String?): OneDataType {
            if (partnerValue == null) return None
            val firstPartnerElement = partnerValue.split(".").first()
            // Returns the first enum whose value equals that segment: "yesnodaily.a" gives
            // YesNoDaily, "foo.bar" gives None.
            values().forEach { if (firstPartnerElement == it.partnerValue) return@getByPartnerValue it }
            return None
        }

        @Suppress("unused")
        fun isTrackerType(partnerValue: String): Boolean {
            // True for briribex-prefixed strings even when their first segment maps to no type.
            return partnerValue.startsWith(BRIRIBEX_PREFIX) || getByPartnerValue(partnerValue) != None
        }
    }
}
