/*
 * Seven recurrence kinds, including None and SpecificDate alongside the fixed periods.
 */
package com.prilavik.one.trackers.models

public enum class Recurrence {
    Daily, Weekly, Monthly, Quarterly, Yearly, None, SpecificDate
}
