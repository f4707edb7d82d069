/*
 * Resolves a path on a CommentFeed: null returns the feed, exact field names return that field,
 * anything else throws.
 */
package com.prilavik.one.trackers.models

fun CommentFeed.getValueByPath(path: String?): Any? {
    if (path == null) return this
    val pathSteps = path.split(*charArrayOf(), limit = 2)

    return when (pathSteps.firstOrNull()) {
        "commentFeedUrl" -> commentFeedUrl
        "commentFeedPath" -> commentFeedPath
        else -> throw IllegalJsonPathException("Path not applicable for CommentFeed: $path")
    }
}
