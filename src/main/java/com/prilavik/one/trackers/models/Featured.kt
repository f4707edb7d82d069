/*
 * Holds one optional image Uri, which is null when not supplied.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

data class Featured(
    val imageUrl: Uri? = null
)
