/*
 * Resolves dot-separated paths against ActivityProgress and its nested progress objects: each
 * function splits off the first segment, returns the matching property, and passes the rest to the
 * child's own resolver where one exists. A null path returns the receiver itself, and an unknown
 * segment throws IllegalJsonPathException.
 */
package com.prilavik.one.trackers.models

fun ActivityProgress.getValueByPath(path: String?): Any? {
    if (path == null) {
        return this
    }

    // With limit = 2, "currentProgress.trackingData.trackingProgress" splits into
    // "currentProgress" and "trackingData.trackingProgress".
    val pathSplit = path.split('.', limit = 2)
    val restPath = pathSplit.getOrNull(1)
    val child = pathSplit.firstOrNull()

    return when (child) {
        "activityProgressLink" -> this.activityProgressLink
        "activityTarget" -> this.activityTarget
        "currentProgress" -> this.currentProgress.getValueByPath(restPath)
        else -> throw IllegalJsonPathException("Path not applicable for ActivityProgress: $path")
    }
}

fun CurrentProgress.getValueByPath(path: String?): Any? {
    if (path == null) {
        return this
    }

    val pathSplit = path.split('.', limit = 2)
    val restPath = pathSplit.getOrNull(1)
    val child = pathSplit.firstOrNull()

    return when (child) {
        "trackingData" -> this.trackingData?.getValueByPath(restPath)
        "progressState" -> this.progressState
        else -> throw IllegalJsonPathException("Path not applicable for CurrentProgress: $path")
    }
}

fun TrackingData.getValueByPath(path: String?): Any? {
    if (path == null) {
        return this
    }

    // Any segments after the first are ignored here, since these properties are returned as they
    // are.
    val child = path.split('.', limit = 2).firstOrNull()

    return when (child) {
        "trackingProgress" -> this.trackingProgress
        "trackingActionList" -> this.trackingActionList
        else -> throw IllegalJsonPathException("Path not applicable for CurrentProgress: $path")
    }
}
