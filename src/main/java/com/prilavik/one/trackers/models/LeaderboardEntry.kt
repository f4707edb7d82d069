/*
 * One ranked row; rank defaults to -1 and both flags to false when absent.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

data class LeaderboardEntry(
    val avatarUrl: Uri,
    val displayName: String,
    val isUpdated: Boolean = false,
    val rank: Int = -1,
    val score: Double,
    val isTeamCaptain: Boolean = false
)
