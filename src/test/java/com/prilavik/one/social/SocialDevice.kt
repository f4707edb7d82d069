package com.prilavik.one.social

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.Device
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import java.io.File
import java.io.FileOutputStream

/** Types [word] into the search field and presses the keyboard's search key. */
fun Device.search(word: String): Device = type("query", word).enter("query")

/** Touches the summary of the card showing [text], which opens its detail. */
fun Device.openCard(text: String): Device {
    var card = view(text)
    while (card !is BaseSummaryCard) card = card.parent as View
    val time = SystemClock.uptimeMillis()
    card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    card.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    return settle()
}

/** Taps the view [id] in the row (or card) that shows [text]. */
fun Device.tapIn(text: String, id: String): Device {
    val target = app.resources.getIdentifier(id, "id", app.packageName)
    var row = view(text)
    while (row.findViewById<View>(target)?.isShown != true) row = row.parent as View
    row.findViewById<View>(target).performClick()
    return settle()
}

/** Scrolls the visible lists until [text] is laid out. */
fun Device.scrollTo(text: String): Device {
    fun all(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)
    for (list in all(activity.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }) {
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            if (runCatching { view(text) }.isSuccess) return this
            list.scrollToPosition(position)
            settle()
        }
    }
    return this
}

/** The gallery app that the last picture request opened hands back a small red picture. */
fun Device.pickPicture(): Device {
    val file = File(app.cacheDir, "picked.png")
    val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return pick(file)
}
