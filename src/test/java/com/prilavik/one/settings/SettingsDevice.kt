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
