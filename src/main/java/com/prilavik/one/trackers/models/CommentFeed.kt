/*
 * Pairs a comment feed URI with a path string; no logic.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

data class CommentFeed(
    val commentFeedUrl: Uri,
    val commentFeedPath: String
) {
}
