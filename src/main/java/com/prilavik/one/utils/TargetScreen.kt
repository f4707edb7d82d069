package com.prilavik.one.utils

import com.prilavik.one.logging.AppLogger
import com.prilavik.one.common.Logger

enum class TargetScreen {
    SummaryScreen,

    DetailsScreen;


    companion object {

        /**
         * Converts an index to a [TargetScreen].
         * If index is out of range, it returns [SummaryScreen] state.
         */
        fun fromIndex(index: Int): TargetScreen {
            // The index is the constant's ordinal, so reordering the constants changes what stored
            // indices map to.
            return if (index >= 0 && index < values().size) {
                values()[index]
            } else {
                AppLogger.logEvent(
                    "Unrecognized value for TargetScreen. Needs to be smaller than ${values().size}. Actual value was: $index",
                    tag = "TargetScreenEnum"
                )

                // Negative or too large indices are logged, then fall back here.
                SummaryScreen
            }
        }
    }
}
