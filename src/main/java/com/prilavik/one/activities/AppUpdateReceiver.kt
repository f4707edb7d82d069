/*
 * Reacts to any broadcast it receives in the same way: a new AppLauncherUtil shows its change-icon
 * dialog with the receiver's context, and the intent is not read.
 */
package com.prilavik.one.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prilavik.one.utils.AppLauncherUtil

/**
 * Fires when the app is updated
 */
class AppUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLauncherUtil().showChangeIconDialog(context)
    }
}
