package com.prilavik.one.trackers

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prilavik.one.Device
import com.prilavik.one.mytemobile.R
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

// Steps of the surveys' and trackers' tests on the device, and their look at the server replacement.

private fun all(root: View): List<View> =
    if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf(root)

/** The views shown on the screen: the activity's and those of every dialog still showing. */
fun Device.views(): List<View> =
    (ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { all(it.window!!.decorView) } + all(activity.window.decorView)).filter { it.isShown }

/** The texts on the screen, dialogs included. */
fun Device.texts(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }

/** Opens the Discover tab and taps the activity card [title], scrolling its rows down to it. */
fun Device.discover(title: String): Device {
    tap("discover").waitFor("the activities") { views().any { it.id == R.id.mini_summary_streams } }
    val rows = view("mini_summary_streams") as RecyclerView
    for (i in 0 until rows.adapter!!.itemCount) {
        if (texts().contains(title)) break
        rows.scrollToPosition(i)
        settle()
    }
    return tap(title)
}

/** Opens the Discover tab's featured card (its page shows a picture, not a title). */
fun Device.featured(): Device {
    tap("discover").waitFor("the activities") { views().any { it.id == R.id.mini_summary_streams } }
    val rows = view("mini_summary_streams") as RecyclerView
    rows.scrollToPosition(rows.adapter!!.itemCount - 1)
    settle()
    (views().first { it.id == R.id.featured_list } as ViewPager).getChildAt(0).performClick()
    return settle()
}

/** The input field shown on the screen (there is one at a time). */
fun Device.input(): EditText = views().filterIsInstance<EditText>().first()

/** Taps the day [date] of the week calendar [calendarId], swiping to its week when it is not in view. */
fun Device.pickDay(date: LocalDate, calendarId: String = "calendar"): Device {
    val calendar = view(calendarId) as RecyclerView
    fun button() = all(calendar).filterIsInstance<Button>().firstOrNull { it.text.toString() == date.dayOfMonth.toString() }
    if (button() == null) {
        val shown = (calendar.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        calendar.scrollToPosition(if (date.isBefore(LocalDate.now())) shown - 1 else shown + 1)
        settle()
    }
    button()!!.performClick()
    return settle()
}

/** A day as the calendar's dates show it (midnight of the device's zone). */
fun LocalDate.asDate(): Date = Date.from(atStartOfDay(ZoneId.systemDefault()).toInstant())

/** The marks shown beside the answers of a quiz question ("Correct answer" or "Wrong answer"), by answer. */
fun Device.marks(): Map<String, List<String>> = views().filterIsInstance<ImageView>().filter { it.contentDescription != null }
    .groupBy({ ((it.parent as ViewGroup).getChildAt(0) as TextView).text.toString() }, { it.contentDescription.toString() })

/** The web page of the screen. */
fun Device.page(): WebView = views().filterIsInstance<WebView>().first()
