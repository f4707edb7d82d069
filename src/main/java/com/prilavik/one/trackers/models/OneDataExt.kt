/*
 * Resolves a dot path against a OneData by taking off the first segment, choosing the matching
 * section and passing the rest to that section's own getValueByPath.
 */
package com.prilavik.one.trackers.models

fun OneData.getValueByPath(path: String?): Any? {
    // A null path, including a used-up remainder, returns the object itself.
    if (path == null) return this

    // With limit 2, "content.a.b" splits into head "content" and rest "a.b".
    val split = path.split('.', limit = 2)
    val pathSub = if (split.size == 2) split[1] else null
    val firstElement = split.firstOrNull()
            ?: throw IllegalJsonPathException("Path not applicable for OneData: $path")
    // An absent optional section yields null; any head not listed here throws.
    return when (firstElement) {
        "content" -> content.getValueByPath(pathSub)
        "reward" -> reward?.getValueByPath(pathSub)
        "activityProgress" -> activityProgress?.getValueByPath(pathSub)
        "tracking" -> tracking?.getValueByPath(pathSub)
        "targeting" -> targeting?.getValueByPath(pathSub)
        "commentFeed" -> commentFeed?.getValueByPath(pathSub)
        "socialTracking" -> socialTracking?.getValueByPath(pathSub)
        "leaderboard" -> leaderboard?.getValueByPath(pathSub)
        else -> throw IllegalJsonPathException("Path not applicable for OneData: $path")
    }
}
