/*
 * Extracts the leaderboard from the data object, giving null when either the data or its
 * leaderboard is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.Leaderboard
import com.prilavik.one.trackers.models.OneData

object LeaderboardMapper : Function<OneData?, Leaderboard?> {
    override fun apply(oneData: OneData?): Leaderboard? = oneData?.leaderboard
}
