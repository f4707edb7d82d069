package com.prilavik.one.notificationcenter

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.prilavik.one.utils.SecurePreferences

/**
 * Remembers the newest notification the user has seen (its Id, in the plain preferences), so the
 * notifications tab's badge shows only while a newer one exists.
 */
object NotificationCenterPrefs {
    private const val PREF_KEY_LAST_READ_ID = "com.prilavik.one.PREF_KEY_NOTIFICATION_CENTER_LAST_READ_ID"

    private val prefs get() = SecurePreferences.getUnencryptedView()

    private fun newestId(): Long? =
        NotificationCenterService.getLatestResponse().value?.notificationCenterMessages?.firstOrNull()?.messageId

    private fun isUnread(): Boolean =
        newestId()?.let { it != prefs.getLong(PREF_KEY_LAST_READ_ID, 0L) } ?: false

    /**
     * True while the latest list starts with a notification newer than the last one marked read.
     */
    val hasUnread: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(NotificationCenterService.getLatestResponse()) { value = isUnread() }
    }

    /**
     * Marks everything in the latest list as read (main thread: it updates hasUnread).
     */
    fun markAsRead() {
        newestId()?.let { prefs.edit { putLong(PREF_KEY_LAST_READ_ID, it) } }
        (hasUnread as MediatorLiveData).value = false
    }
}
