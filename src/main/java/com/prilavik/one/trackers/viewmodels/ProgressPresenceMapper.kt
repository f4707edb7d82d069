/*
 * Reports whether activity progress is present: true for any non-null value and false for null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.ActivityProgress

object ProgressPresenceMapper : Function<ActivityProgress?, Boolean> {
    override fun apply(input: ActivityProgress?): Boolean = input != null
}
