package com.prilavik.one.trackers.models

import android.net.Uri
import com.beust.klaxon.JsonObject
import java.util.Date

data class Tracking(
        /**
         * URL for the tracker.
         */
        val trackingUrl: Uri? = null,
        /**
         * Payload for the tracker.
         */
        val trackingPayload: JsonObject? = null,
        /**
         * First date at which data will be collected for this action.
         */
        val firstTrackableDate: Date? = null
)
