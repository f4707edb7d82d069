package com.prilavik.one.social

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.Device
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.messages.MessageQueue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Signs in as the sample user and puts the push question (the settings area's) aside. */
fun signedIn(): Device = Device.launch().signIn("alex.morgan@example.com").closeAlert()

/** Closes the alert on the screen without answering it, as a user who answers it later. */
fun Device.closeAlert(): Device {
    val alert = MessageQueue.alertLiveData.value ?: return this
    MessageQueue.dismissMessage(alert)
    return back()
}

/** Types [word] into the search field and presses the keyboard's search key. */
fun Device.search(word: String): Device {
    type("query", word)
    (view("query") as EditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    return settle()
}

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
    val request = outside.last { it.action == Intent.ACTION_PICK }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return settle()
}

/** Installs an app of another package that handles [intent] (a dialer, a mail app). */
fun Device.install(intent: Intent): Device {
    val info = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "com.example.other"; name = "com.example.other.Main" }
    }
    shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
    return this
}
