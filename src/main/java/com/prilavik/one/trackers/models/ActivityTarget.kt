/*
 * Pairs an integer goal with the recurrence it repeats on.
 */
package com.prilavik.one.trackers.models

data class ActivityTarget(
    val goal: Int,
    val recurrence: Recurrence
)
