/*
 * Pair of optional image Uris, url and smallUrl, each defaulting to null.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

data class Image(
    val url: Uri? = null,
    val smallUrl: Uri? = null
)
