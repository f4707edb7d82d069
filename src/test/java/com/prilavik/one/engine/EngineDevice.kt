package com.prilavik.one.engine

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilavik.one.Device
import com.prilavik.one.audio.services.AudioService
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import org.robolectric.Robolectric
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
fun Device.openApp(name: String): Device {
    tap("services")
    (view(name).parent as View).findViewById<View>(R.id.apps_item_icon).performClick()
    return settle()
}

/** Every view below [root]. */
fun allViews(root: View): List<View> =
    if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else listOf(root)

/** The views of the screen (dialogs left out). */
fun Device.views(): List<View> = allViews(activity.window.decorView)

/** Pulls the screen down, as a finger does on a refreshable screen. */
fun Device.pullToRefresh(): Device {
    val layout = views().filterIsInstance<SwipeRefreshLayout>().single()
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    return settle()
}

/** Types into the text box of the open dialog. */
fun Device.typeInDialog(text: String): Device {
    allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().single().setText(text)
    return settle()
}

/** Puts apps on the device that handle [filter] (mail, dialer, sharing). */
fun Device.install(name: String, filter: IntentFilter) {
    val component = ComponentName("com.example.$name", "com.example.$name.Main")
    shadowOf(app.packageManager).addActivityIfNotPresent(component)
    shadowOf(app.packageManager).addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
}

/** Runs the audio control's media browser service when the app binds to it (Robolectric binds to nothing). */
fun Device.runAudioService() {
    val service = Robolectric.buildService(AudioService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AudioService::class.java),
        service.onBind(Intent("android.media.browse.MediaBrowserService"))
    )
}

/** The calls that the server replacement took for paths starting with [path]. */
fun requests(path: String) = Device.server.state.requests.filter { it.path.startsWith(path, ignoreCase = true) }

/** Touches the view showing [text]: the touch goes to the nearest clickable view around it. */
fun Device.press(text: String): Device {
    touch(text)
    return settle()
}

private fun Device.touch(text: String) {
    var target: View? = view(text)
    while (target != null && !target.isClickable && !target.hasOnClickListeners()) target = target.parent as? View
    checkNotNull(target) { "nothing to touch at '$text'" }.performClick()
}

/** Touches [text] and takes the activity that this starts before it runs (for screens of other areas). */
fun Device.startedBy(text: String): Intent {
    touch(text)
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
