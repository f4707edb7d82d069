/*
 * Follows activity progress through current progress and tracking data to the tracking action
 * list, returning null if any link is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.ActivityProgress
import com.prilavik.one.trackers.models.ProgressEntry

object ProgressEntryMapper : Function<ActivityProgress?, List<ProgressEntry>?> {
    override fun apply(input: ActivityProgress?): List<ProgressEntry>? {
        return input?.currentProgress?.trackingData?.trackingActionList
    }
}
