/*
 * Rounds a double to the nearest int, so 2.5 becomes 3; null passes through as null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import kotlin.math.roundToInt

object DoubleToIntMapper : Function<Double?, Int?> {
    override fun apply(input: Double?): Int? = input?.roundToInt()
}
