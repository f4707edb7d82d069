/*
 * Follows a card push from delivery to tap. The stub server gets the notification first so that
 * the tab can list it. The push's BadgeCount reaches the launcher through the badge broadcast, and
 * tapping the posted notification opens the card by its id.
 */
package com.prilavik.one.settings

import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.activities.PushActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CardPushTest : AppTest() {
    @Test
    fun aCardPushBadgesTheLauncherAndTheTabAndItsNotificationOpensTheCard() {
        val device = signedIn().installBadgeLauncher().tap("notification_center").tap("hub")
        assertFalse(device.notificationBadge())

        Device.server.state.addNotification("Sam commented on your card", "Looks good.", cardId = 103)
        device.push(mapOf("title" to "New comment", "body" to "Sam: Looks good.", "AppId" to "demo.news", "CardId" to "103", "BadgeCount" to "3"))
        assertEquals(listOf(3), device.launcherBadges())
        device.waitFor("the tab's badge") { notificationBadge() }

        device.tapNotification("New comment")
        assertTrue(device.activity is PushActivity)
        assertEquals(103L, device.activity.intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", 0))

        // Opening the tab again shows the server's notification first and clears the tab's badge.
        device.back().tap("notification_center")
        assertEquals("Sam commented on your card", device.notificationTitles().first())
        assertFalse(device.notificationBadge())
    }
}
