/*
 * One leaderboard section: an optional entry list and an optional myEntry.
 */
package com.prilavik.one.trackers.models

data class LeaderboardType(
    val leaderboardEntries: List<LeaderboardEntry>? = null,
    val myEntry: LeaderboardEntry? = null
)
