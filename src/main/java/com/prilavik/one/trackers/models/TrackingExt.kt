/*
 * Maps the first segment of a dot-separated path to a Tracking field, returning the Tracking
 * itself for a null path; later segments are ignored and an unknown name throws
 * IllegalJsonPathException.
 */
package com.prilavik.one.trackers.models

fun Tracking.getValueByPath(path: String?): Any? =
        when (path) {
            null -> this
            else ->
                when (path.split('.', limit = 2).firstOrNull()) {
                    "trackingPayload" -> trackingPayload
                    "trackingUrl" -> trackingUrl
                    "firstTrackableDate" -> firstTrackableDate
                    else -> throw IllegalJsonPathException("Path not applicable for Tracking: $path")
                }
        }
