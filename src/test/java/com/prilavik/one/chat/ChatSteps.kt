package com.prilavik.one.chat

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.Device
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import org.robolectric.Shadows.shadowOf
import stubs.server.ChatChannel
import stubs.server.State

// The chat tests' steps on the device and their look at the server replacement.

const val ALEX = "alex.morgan@example.com"
const val SAM = "sam.lee@example.com"
const val PRIYA = "priya.shah@example.com"
const val JONAS = "jonas.berg@example.com"

val state: State get() = Device.server.state

fun userId(email: String): Long = state.users.values.first { it.email == email }.id

/** The server's conversation of exactly these members. */
fun chatOf(vararg emails: String): ChatChannel = state.chats.first { it.members.toSet() == emails.map(::userId).toSet() }

/** Starts the app and signs in; the push question was answered on an earlier run. */
fun signedIn(email: String = ALEX): Device {
    val device = Device.launch()
    SecurePreferences.getUnencryptedView().edit().putBoolean("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED", true).apply()
    return device.signIn(email)
}

/** Signs in and opens the chat tab. */
fun startChats(email: String = ALEX): Device = signedIn(email).tap("chat").waitFor("the chat list") { chatTitles().isNotEmpty() }

private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }.sortedBy { it.top }

private fun Device.list(id: Int): RecyclerView = activity.findViewById(id)

/** The titles of the chat list from its top. */
fun Device.chatTitles(): List<String> {
    list(R.id.chat_channel_list).scrollToPosition(0)
    settle(quietMs = 50)
    return list(R.id.chat_channel_list).rows().map { it.findViewById<TextView>(R.id.channel_title).text.toString() }
}

fun Device.chatRow(title: String): View =
    list(R.id.chat_channel_list).rows().first { it.findViewById<TextView>(R.id.channel_title).text.toString() == title }

/** Whether the chat tab carries its badge. */
fun Device.chatBadge(): Boolean = activity.findViewById<View>(R.id.chat)?.findViewById<View>(R.id.badge_count) != null

/** The texts of the messages shown in the conversation, from the top. */
fun Device.messageTexts(): List<String> =
    list(R.id.chat_message_list).rows().mapNotNull { it.findViewById<TextView>(R.id.message_text)?.text?.toString() }

/** Ticks the person of this name in a people list. */
fun Device.tick(name: String): Device {
    fun all(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)
    val row = all(activity.window.decorView).first {
        it is TextView && it.isShown && it.text.toString() == name && (it.parent as View).findViewById<View>(R.id.actor_checked) != null
    }.parent as View
    row.findViewById<CheckBox>(R.id.actor_checked).performClick()
    return settle()
}

/** The drawable of the sent or read tick beside the own message with this text, null if none shows. */
fun Device.tickOf(text: String): Int? {
    val row = list(R.id.chat_message_list).rows().firstOrNull { it.findViewById<TextView>(R.id.message_text)?.text?.toString() == text }
    val tick = row?.findViewById<ImageView>(R.id.message_indicator)?.takeIf { it.isShown } ?: return null
    return shadowOf(tick.drawable).createdFromResId
}
