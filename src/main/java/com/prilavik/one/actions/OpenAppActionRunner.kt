/*
 * Launches MicroAppActivity for the micro-app described by the action data. It passes the app id,
 * the bound routing id, the version and the category app id as intent extras, and always returns
 * true once the activity has been started.
 */
package com.prilavik.one.actions

import android.content.Context
import android.content.Intent
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.OpenAppActionData
import com.prilavik.one.microapp.view.ui.MicroAppActivity

internal class OpenAppActionRunner(
    private val context: Context,
    private val openAppData: OpenAppActionData,
    private val viewModel: ViewModel
) {
    suspend operator fun invoke(): Boolean {
        val intent = Intent(context, MicroAppActivity::class.java)

        intent.putExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_ID", openAppData.appId)
        // Only the routing id goes through binding resolution; the other extras are taken from the
        // action data as they are.
        intent.putExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID", viewModel.resolveBindings(openAppData.routingId))
        intent.putExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_VERSION", openAppData.appVersion)
        // A missing category id is sent as -1. Otherwise it is converted with toInt, so a value
        // too large for an Int is truncated by that conversion.
        intent.putExtra("com.prilavik.one.MicroAppActivity.EXTRA_CATEGORY__APP_ID", openAppData.categoryAppId?.toInt() ?: -1)

        context.startActivity(intent)

        return true
    }
}
