package com.prilavik.one.settings

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilavik.one.Device
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val EMAIL = "alex.morgan@example.com"

/** The replacement's record of the signed-in user. */
val alex get() = Device.server.state.userForEmail(EMAIL)

/** Starts the app, signs in and answers the question about push notifications with [push]. */
fun signedIn(push: String = "No"): Device = Device.launch().signIn(EMAIL).tap(push)

/** Opens the settings as a user does: the profile button in the toolbar, then its settings button. */
fun Device.openSettings(): Device = tap("profile_button").tap("settings")

/**
 * Plays Firebase Cloud Messaging's delivery of a data message: Play services sends it as an ordered
 * broadcast to the app's Firebase receiver, which hands it to the app's messaging service through
 * a binding; the system creates and binds that service.
 */
fun Device.push(data: Map<String, String>): Device {
    val bind = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
    val info = app.packageManager.resolveService(bind, 0)!!.serviceInfo
    @Suppress("UNCHECKED_CAST")
    val service = Robolectric.buildService(Class.forName(info.name) as Class<Service>, bind).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, ComponentName(info.packageName, info.name), service.onBind(bind))
    val message = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
    data.forEach { (key, value) -> message.putExtra(key, value) }
    var delivered = false
    app.sendOrderedBroadcast(message, null, object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { delivered = true }
    }, null, Activity.RESULT_OK, null, null)
    return waitFor("the push to be handled") { delivered }
}

/** The notifications the app has posted, newest last. */
fun Device.notifications(): List<Notification> =
    shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

/** Taps the posted notification titled [title]: the system sends its content intent. */
fun Device.tapNotification(title: String): Device {
    fun posted() = notifications().lastOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }
    waitFor("the notification '$title'") { posted() != null }
    posted()!!.contentIntent.send()
    return settle()
}

/**
 * Touches the middle of the view [name] in its list row with a finger: the touch goes to whatever
 * lies on top there in the row (its tap area, say), as on a device.
 */
fun Device.touch(name: String): Device {
    val view = view(name)
    var row: View = view
    while (row.parent !is RecyclerView) row = row.parent as View
    var x = view.width / 2f
    var y = view.height / 2f
    var v = view
    while (v !== row) { x += v.left; y += v.top; v = v.parent as View }
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
        row.dispatchTouchEvent(event)
        event.recycle()
    }
    return settle()
}

/** Installs an e-mail app that takes mailto: links and messages to send. */
fun Device.installMailApp(): Device {
    val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
    val pm = shadowOf(app.packageManager)
    pm.addActivityIfNotPresent(mail)
    pm.addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
    pm.addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply {
        addDataType("message/rfc822"); addDataType("text/html"); addCategory(Intent.CATEGORY_DEFAULT)
    })
    return this
}

/** Installs a home screen that shows badge counts on app icons (the broadcast that ShortcutBadger sends). */
fun Device.installBadgeLauncher(): Device {
    val launcher = ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver")
    val pm = shadowOf(app.packageManager)
    pm.addReceiverIfNotPresent(launcher)
    pm.addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
    return this
}

/** The badge counts that reached the home screen, oldest first. */
fun Device.launcherBadges(): List<Int> =
    shadowOf(app).broadcastIntents.filter { it.action?.endsWith("BADGE_COUNT_UPDATE") == true }.map { it.getIntExtra("badge_count", -1) }

/**
 * Plays Play services having registered the app with Firebase Cloud Messaging: the token it issued
 * is in Firebase's own store, where FirebaseInstanceId reads it.
 */
fun Device.issuePushToken(token: String): Device {
    val sender = app.getString(app.resources.getIdentifier("gcm_defaultSenderId", "string", app.packageName))
    val version = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toString()
    app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
        .putString("|T|$sender|*", JSONObject().put("token", token).put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString())
        .apply()
    return this
}

/**
 * Pulls the list in the swipe-refresh layout [name] down with a finger until the spinner shows.
 * The spinner's slide into place is a view animation that ends on a drawn frame, and Robolectric
 * draws none, so its end is played here: the layout tells its refresh listener, as it then does.
 */
fun Device.pull(name: String): Device {
    val layout = view(name) as SwipeRefreshLayout
    val time = SystemClock.uptimeMillis()
    fun touch(action: Int, y: Float) =
        MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, layout.width / 2f, y, 0).also { layout.dispatchTouchEvent(it); it.recycle() }
    touch(MotionEvent.ACTION_DOWN, 1f)
    for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 1f + step * layout.height / 10f)
    touch(MotionEvent.ACTION_UP, layout.height.toFloat())
    check(layout.isRefreshing) { "the pull did not start a refresh" }
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener?)?.onRefresh()
    return settle()
}
