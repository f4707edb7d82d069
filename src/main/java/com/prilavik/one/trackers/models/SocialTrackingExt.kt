package com.prilavik.one.trackers.models

/**
 * Returns the value of the field/property specified by JSON path. For example, on SocialTracking, path "teams"
 * would return value of the teams property. If path is null,  the object itself is returned.
 * If the field doesn't exist IllegalJsonPathException is thrown.
 *
 * @param path JSON path to field (or null for object itself)
 * @return value of field specified by path (or object itself)
 */
public fun SocialTracking.getValueByPath(path: String?): Any? {
    if (path == null) {
        return this
    }
    val pathSegment = path.split(limit = 2, delimiters = CharArray(0)).firstOrNull()
    return when (pathSegment) {
        "teamLeaderboardLink" -> this.teamLeaderboardLink
        "createTeamLink" -> this.createTeamLink
        "minTeamSize" -> this.minTeamSize
        "getTeamsLink" -> this.getTeamsLink
        "teams" -> this.teams
        "maxTeamSize" -> this.maxTeamSize
        "usersTeamLeaderboardLink" -> this.usersTeamLeaderboardLink
        else -> throw IllegalJsonPathException("Path not applicable for SocialTracking: $path")
    }
}
