/*
 * Optional list of device strings plus an optional device-connection Uri.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

data class DeviceTracking(
    val userDevices: List<String>? = null,
    val connectYourDeviceLink: Uri? = null
)
