/*
 * Checks the notifications tab. The badge shows after sign-in and the tab lists the stub server's
 * notifications. Opening the tab clears the badge, and no badge appears while it is open, even
 * when a push adds an entry. After a pull to refresh against an emptied server list, the
 * empty-state text shows. The two helpers read the badge and the titles from the current
 * activity's views.
 */
package com.prilavik.one.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The notifications tab's badge (a dot over the tab) is shown. */
fun Device.notificationBadge(): Boolean =
    activity.findViewById<ViewGroup>(R.id.notification_center).findViewById<View>(R.id.badge_count) != null

/** The titles that the notifications tab lists. */
fun Device.notificationTitles(): List<String> =
    (activity.findViewById<ViewGroup>(R.id.notification_list)).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nc_title).text.toString() }
    }

class NotificationCenterTest : AppTest() {
    @Test
    fun theTabListsNotificationsIsMarkedReadWhileVisibleAndShowsWhenNoneAreLeft() {
        val device = signedIn()
        assertTrue(device.notificationBadge())

        device.tap("notification_center")
        // Both titles come from the stub server's starting notifications, in the order the list
        // shows them.
        assertEquals(listOf("New message in Project Falcon", "Welcome to the app"), device.notificationTitles())
        assertFalse(device.notificationBadge())

        Device.server.state.addNotification("Priya mentioned you", cardId = 104)
        device.push(mapOf("title" to "Mention", "body" to "Priya mentioned you", "AppId" to "demo.news", "CardId" to "104"))
        // The server gets the notification before the push, so the open tab can reload it and show
        // the new title at the top.
        device.waitFor("the new notification") { notificationTitles().first() == "Priya mentioned you" }
        assertFalse(device.notificationBadge())

        // Emptying the server's list before the pull makes the refresh return no notifications.
        Device.server.state.notifications.clear()
        device.pull("notification_swipe")
        val empty = (device.view("notification_swipe").parent as View).findViewById<TextView>(R.id.no_items_view)
        assertTrue(empty.isShown)
        assertEquals(device.app.getString(R.string.notification_center_no_notifications), empty.text.toString())
    }
}
