/*
 * Holds a process-wide notification counter and the shared vibration pattern.
 */
package com.prilavik.one.services

object NotificationState {
    var notificationId = 0
    val vibrationPattern = longArrayOf(0, 100, 100, 100)
}
