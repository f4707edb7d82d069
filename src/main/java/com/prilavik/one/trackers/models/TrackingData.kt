package com.prilavik.one.trackers.models

data class TrackingData(
        /**
         * List of completed actions.
         */
        val trackingActionList: List<ProgressEntry>?,
        /**
         * List of the aggregated tracking data.
         */
        val trackingProgress: List<TrackingProgressEntry> = emptyList()
)
