/*
 * A progress link, its target and the current progress.
 */
package com.prilavik.one.trackers.models

import android.net.Uri

data class ActivityProgress(
    val activityProgressLink: Uri,
    val activityTarget: ActivityTarget,
    val currentProgress: CurrentProgress
)
