package com.prilavik.one.trackers.models

import android.net.Uri

data class Team(
        /**
         * Uri of the team avatar.
         */
        val teamAvatarUrl: Uri,
        /**
         * Name of the team.
         */
        val teamName: String,
        /**
         * Motto of the team.
         */
        val teamMotto: String,
        /**
         * User IDs of the team members.
         */
        val teamMembers: List<String>
)
