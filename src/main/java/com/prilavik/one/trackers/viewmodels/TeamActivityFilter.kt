/*
 * Maps data to its team-activity flag, treating null data or a null flag as false.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.OneData

object TeamActivityFilter : Function<OneData?, Boolean> {
    override fun apply(data: OneData?): Boolean = data?.isTeamActivity == true
}
