/*
 * Waits for the hub's cards and checks which tabs carry a badge: chat and notifications do, the
 * hub does not. Opening notifications clears only that tab's badge.
 */
package com.prilavik.one.main

import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BadgesTest : AppTest() {
    @Test
    fun unreadChatsAndNotificationsBadgeTheirTabsUntilTheNotificationsAreSeen() {
        val device = signedIn().hubShown()
        assertTrue(device.badged(R.id.chat))
        assertTrue(device.badged(R.id.notification_center))
        assertFalse(device.badged(R.id.hub))

        // Opening the notifications marks them read; the chats stay unread.
        device.tap("notification_center")
        assertFalse(device.badged(R.id.notification_center))
        assertTrue(device.badged(R.id.chat))
    }
}
