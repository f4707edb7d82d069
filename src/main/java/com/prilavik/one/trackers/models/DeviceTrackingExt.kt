/*
 * Resolves a dot-separated path against a DeviceTracking: a null path returns the object itself,
 * the first segment picks a field, and anything after the first dot is ignored.
 */
package com.prilavik.one.trackers.models

@Suppress("unused")
fun DeviceTracking.getValueByPath(path: String?): Any? {
    return if (path == null) {
        this
    } else {
        val headAndTail = path.split('.', limit = 2)
        when (headAndTail.firstOrNull()) {
            "userDevices" -> {
                userDevices
            }
            "connectYourDeviceLink" -> {
                connectYourDeviceLink
            }
            else -> {
                // Any unknown first segment throws, and so does an empty path, whose only segment
                // is "".
                throw IllegalJsonPathException("Path not applicable for Leaderboard: $path")
            }
        }
    }
}
