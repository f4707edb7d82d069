/*
 * Picks my entry out of the team leaderboard, giving null when the leaderboard, its team part or
 * the entry is missing.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.Leaderboard
import com.prilavik.one.trackers.models.LeaderboardEntry

object MyTeamEntryMapper : Function<Leaderboard?, LeaderboardEntry?> {
    override fun apply(input: Leaderboard?): LeaderboardEntry? =
        input?.teamLeaderboard?.myEntry
}
