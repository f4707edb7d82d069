/*
 * Recurrence and start date, plus optional end date and day range (0 to 6).
 */
package com.prilavik.one.trackers.models

import java.util.Date

data class Availability(
    val recurrence: Recurrence,
    val startDate: Date,
    val endDate: Date? = null,
    val startDay: Int? = 0,
    val endDay: Int? = 6
)
