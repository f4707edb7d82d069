/*
 * Extracts the team leaderboard from a leaderboard, giving null when the leaderboard or its team
 * part is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.Leaderboard
import com.prilavik.one.trackers.models.LeaderboardType

object TeamLeaderboardMapper : Function<Leaderboard?, LeaderboardType?> {
    override fun apply(input: Leaderboard?): LeaderboardType? = input?.teamLeaderboard
}
