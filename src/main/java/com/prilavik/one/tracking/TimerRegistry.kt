/*
 * Measures durations by label: start stores the current nanoTime with extra properties, and stop
 * removes that entry and returns the elapsed time with both property maps merged.
 */
package com.prilavik.one.tracking

abstract class TimerRegistry {
    private val timers = hashMapOf<String, TimerResult>()

    /**
     * Starting a label again overwrites its earlier start time.
     */
    open fun start(label: String, extraProperties: Map<String, String> = hashMapOf()) {
        timers[label] = TimerResult(System.nanoTime(), extraProperties)
    }

    /**
     * On duplicate property keys the value given to stop wins over the one given to start.
     */
    open fun stop(label: String, extraProperties: Map<String, String> = hashMapOf()): TimerResult {
        try {
            // For example, 2,900,000,000 ns elapsed becomes 2, because the division truncates.
            val now = System.nanoTime()
            val start = timers[label] ?: throw TimerException("no timer for $label")

            // Removed before the result is built, so a second stop without a new start fails.
            timers.remove(label)

            // Elapsed time in whole seconds
            return TimerResult(
                (now - start.time)/ (1e+9).toLong(),
                start.extraProperties + extraProperties
            )
        }
        catch (e : Exception) {
            // Every failure, the missing-label one included, leaves with this message.
            throw TimerException("unknown error for $label")
        }
    }

    data class TimerResult(val time: Long, val extraProperties: Map<String, String>)
    class TimerException(message: String): Exception(message)
}
