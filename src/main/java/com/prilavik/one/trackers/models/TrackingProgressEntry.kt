package com.prilavik.one.trackers.models

import java.util.Date

data class TrackingProgressEntry(
        /**
         * Start time.
         */
        val start: Date,
        /**
         * End time.
         */
        val end: Date,
        /**
         * Aggregated user value for tracker.
         */
        val value: Double,
        /**
         * Aggregated team value for tracker.
         */
        val teamValue: Double
)
