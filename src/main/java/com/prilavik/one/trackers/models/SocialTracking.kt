/*
 * Team and leaderboard links and the team list are all optional, and the size limits default to -1
 * when not supplied.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

public data class SocialTracking(
    val teamLeaderboardLink: Uri? = null,
    val usersTeamLeaderboardLink: Uri? = null,
    val createTeamLink: Uri? = null,
    val getTeamsLink: Uri? = null,
    val teams: List<Team>? = null,
    val maxTeamSize: Int = -1,
    val minTeamSize: Int = -1
)
