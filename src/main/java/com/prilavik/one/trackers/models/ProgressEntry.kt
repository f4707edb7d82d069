/*
 * One recorded progress value with its UTC activity start and optional end.
 */
package com.prilavik.one.trackers.models

import java.util.Date

data class ProgressEntry(
    val id: Int,
    val value: Double,
    val activityStartDateUTC: Date,
    val activityEndDateUTC: Date? = null
)
