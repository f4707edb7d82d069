/*
 * Top-level leaderboard model with a link and three optional LeaderboardType sections. It is built
 * from JSON through the shared leaderboardKlaxon, whose registered uriConverter turns JSON values
 * into Uri fields.
 */
package com.prilavik.one.trackers.models

import android.net.Uri
import com.beust.klaxon.JsonObject
import java.io.StringReader

data class Leaderboard(
    val leaderboardsLink: Uri? = null,
    val top20Leaderboard: LeaderboardType? = null,
    val teamLeaderboard: LeaderboardType? = null,
    val teamViewLeaderboard: LeaderboardType? = null
) {
    companion object {
        /**
         * Parses the text to a JsonObject, then maps it onto Leaderboard; a non-object root fails
         * the cast and a null result fails the !!.
         */
        fun create(json: String): Leaderboard {
            return leaderboardKlaxon
                .parseFromJsonObject<Leaderboard>(
                    leaderboardKlaxon.parser(Leaderboard::class)
                        .parse(StringReader(json)) as JsonObject
                )!!
        }
    }
}
