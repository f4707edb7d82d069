package com.prilavik.one.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilavik.one.Device
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import org.robolectric.Shadows.shadowOf
import stubs.server.State
import stubs.server.User

// The main screen's tests: their steps on the device and their look at the server replacement.

val state: State get() = Device.server.state

val alex: User get() = state.userForEmail("alex.morgan@example.com")

/** Starts the app and signs in as Alex; the push question was answered on an earlier run (the settings area's). */
fun signedIn(): Device {
    val device = Device.launch()
    SecurePreferences.getUnencryptedView().edit().putBoolean("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED", true).apply()
    return device.signIn(alex.email)
}

/** Waits until the hub shows its cards (they load in the background after the main screen opens). */
fun Device.hubShown(): Device = waitFor("the hub's cards") { cardIds().isNotEmpty() }

/** Opens the services tab and waits for its catalogue. */
fun Device.services(): Device = tap("services").waitFor("the catalogue") { screen().contains("apps_item_text: Notes") }

fun all(root: View): List<View> =
    if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf(root)

/** The views of type [T] on the screen that are shown. */
inline fun <reified T : View> Device.shown(): List<T> = views().filterIsInstance<T>().filter { it.isShown }

fun Device.views(): List<View> = all(activity.window.decorView)

/** The ids of the tabs of the bottom navigation, in order. */
fun Device.tabs(): List<String> {
    val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
    return (0 until menu.size()).map { app.resources.getResourceEntryName(menu.getItem(it).itemId) }
}

/** Whether the tab [id] of the bottom navigation carries its badge. */
fun Device.badged(id: Int): Boolean =
    activity.findViewById<View>(id).findViewById<View>(R.id.badge_count)?.let { it.isShown && it.width > 0 && it.height > 0 } == true

/** The ids of the cards shown in the lists of the screen, from the top. */
fun Device.cardIds(): List<Long> = shown<BaseSummaryCard>().map { it.cardData.cardId }

/** The card view of the card [id]. */
fun Device.card(id: Long): BaseSummaryCard = shown<BaseSummaryCard>().first { it.cardData.cardId == id }

/** The texts shown in the card [id]. */
fun Device.cardTexts(id: Long): List<String> = all(card(id)).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** Opens the overflow menu of the card [id] and taps its entry [item] (dismiss_button or bookmark_button). */
fun Device.cardMenu(id: Long, item: String): Device {
    card(id).findViewById<View>(R.id.overflow_menu).performClick()
    return settle().tap(item)
}

/** The texts of the card's overflow menu as it opens now. */
fun Device.cardMenuTexts(id: Long): List<String> {
    card(id).findViewById<View>(R.id.overflow_menu).performClick()
    settle()
    val popup = shadowOf(app).latestPopupWindow
    return all(popup.contentView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.also { popup.dismiss() }
}

/** Taps the icon of the app [name] in the services catalogue (the icons are in the order of their names). */
fun Device.tapApp(name: String): Device =
    tap("apps_item_icon", shown<TextView>().filter { it.id == R.id.apps_item_text }.indexOfFirst { it.text.toString() == name } + 1)

/** Taps the view [viewId] inside the card [id]. */
fun Device.tapInCard(id: Long, viewId: Int): Device {
    card(id).findViewById<View>(viewId).performClick()
    return settle()
}

/** The titles of Discover's streams, from the top. */
fun Device.streams(): List<String> =
    activity.findViewById<RecyclerView>(R.id.mini_summary_streams).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.activities_section_title).text.toString() }
    }
