package com.prilavik.one.engine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.prilavik.one.Device
import com.prilavik.one.main.services
import com.prilavik.one.main.tapApp
import com.prilavik.one.utils.SecurePreferences
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user who signs in; the push question counts as answered before, so no prompt covers the screens. */
fun signedIn(): Device {
    RuntimeEnvironment.getApplication()
    SecurePreferences.getUnencryptedView().edit().putBoolean("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED", true).commit()
    return Device.launch().signIn("alex.morgan@example.com")
}

/** Opens the Services tab and taps the icon of the app called [name]. */
fun Device.openApp(name: String): Device = services().tapApp(name)

/** Every view below [root]. */
fun allViews(root: View): List<View> =
    if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else listOf(root)

/** The views of the screen (dialogs left out). */
fun Device.views(): List<View> = allViews(activity.window.decorView)

/** Types into the text box of the open dialog. */
fun Device.typeInDialog(text: String): Device {
    allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().single().setText(text)
    return settle()
}

/** The calls that the server replacement took for paths starting with [path]. */
fun requests(path: String) = Device.server.state.requests.filter { it.path.startsWith(path, ignoreCase = true) }

/** Taps [text] and takes the activity that this starts before it runs (for screens of other areas). */
fun Device.startedBy(text: String): Intent {
    clickable(text).performClick()
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).nextStartedActivityForResult?.let {
            shadowOf(app).nextStartedActivity
            return it.intent
        }
        Thread.sleep(20)
    }
    error("'$text' started nothing; screen:\n${screen()}")
}
