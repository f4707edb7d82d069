/*
 * Maps activity progress to its target goal, yielding 0 when the progress, target or goal is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.ActivityProgress

object ActivityGoalMapper : Function<ActivityProgress?, Int> {
    override fun apply(input: ActivityProgress?): Int = input?.activityTarget?.goal ?: 0
}
