package com.prilavik.one.trackers.models

/**
 * Returns the value of the field/property specified by JSON path. For example, on Reward, path "value"
 * would return value of the value property. If path is null,  the object itself is returned.
 * If the field doesn't exist IllegalJsonPathException is thrown.
 *
 * @param path JSON path to field (or null for object itself)
 * @return value of field specified by path (or object itself)
 */
public fun Reward.getValueByPath(path: String?): Any? {
    if (path == null) {
        return this
    }
    val pathSegment = path.split(limit = 2, delimiters = CharArray(0)).firstOrNull()
    return when (pathSegment) {
        "type" -> this.type
        "unit" -> this.unit
        "value" -> this.value
        "rewardLink" -> this.rewardLink
        else -> throw IllegalJsonPathException("Path not applicable for Reward: $path")
    }
}
