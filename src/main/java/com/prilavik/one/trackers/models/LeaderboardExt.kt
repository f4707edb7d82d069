/*
 * Navigates the leaderboard model by a dot-separated path such as "teamLeaderboard.myEntry.rank".
 * Each resolver splits off the first segment, matches it to a property and hands the remainder to
 * the next level, going from Leaderboard to LeaderboardType to LeaderboardEntry. A null path
 * returns the current object. A null property along the way makes the whole result null, and an
 * unrecognised segment throws IllegalJsonPathException.
 */
package com.prilavik.one.trackers.models

@Suppress("unused")
fun Leaderboard.getValueByPath(path: String?): Any? {
    if (path == null) {
        return this
    } else {
        val headAndTail = path.split('.', limit = 2)
        val head = headAndTail.firstOrNull()
        // For "myEntry.rank" the head is "myEntry" and the tail "rank"; "myEntry" alone gives a
        // null tail, so the next level returns the entry itself.
        val tail = if (headAndTail.size == 2) headAndTail[1] else null
        return when (head) {
            "top20Leaderboard" -> {
                top20Leaderboard?.getValueByPath(tail)
            }
            "teamLeaderboard" -> {
                teamLeaderboard?.getValueByPath(tail)
            }
            "teamViewLeaderboard" -> {
                teamViewLeaderboard?.getValueByPath(tail)
            }
            else -> {
                throw IllegalJsonPathException("Path not applicable for Leaderboard: $path")
            }
        }
    }
}

fun LeaderboardType.getValueByPath(path: String?): Any? {
    return if (path == null) {
        this
    } else {
        val headAndTail = path.split('.', limit = 2)
        val head = headAndTail.firstOrNull()
        val tail = if (headAndTail.size == 2) headAndTail[1] else null
        when (head) {
            "leaderboardEntries" -> {
                // Returned whole; any tail after leaderboardEntries is ignored, since list
                // elements are not addressed by index.
                leaderboardEntries
            }
            "myEntry" -> {
                myEntry?.getValueByPath(tail)
            }
            else -> {
                throw IllegalJsonPathException("Path not applicable for LeaderboardType: $path")
            }
        }
    }
}

fun LeaderboardEntry.getValueByPath(path: String?): Any? {
    return if (path == null) {
        this
    } else {
        val headAndTail = path.split('.', limit = 2)
        // Leaf level: the tail is discarded, so "rank.x" still returns rank.
        when (headAndTail.firstOrNull()) {
            "avatarUrl" -> {
                avatarUrl
            }
            "displayName" -> {
                displayName
            }
            "isUpdated" -> {
                isUpdated
            }
            "rank" -> {
                rank
            }
            "score" -> {
                score
            }
            else -> {
                throw IllegalJsonPathException("Path not applicable for LeaderboardEntry: $path")
            }
        }
    }
}
