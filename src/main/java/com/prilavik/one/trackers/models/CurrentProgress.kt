/*
 * Pairs a progress state with optional tracking data, defaulting to null.
 */
package com.prilavik.one.trackers.models

data class CurrentProgress(val progressState: ProgressState, val trackingData: TrackingData? = null)
