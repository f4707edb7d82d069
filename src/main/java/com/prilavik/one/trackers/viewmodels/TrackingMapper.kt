/*
 * Extracts the tracking object from the data, giving null when the data or its tracking is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.Tracking

object TrackingMapper : Function<OneData?, Tracking?> {
    override fun apply(oneData: OneData?): Tracking? = oneData?.tracking
}
