/*
 * A single shared timer registry whose stop calls also report the result to App Center as a Timing
 * event. Both stop variants swallow every exception and return a zero time with no properties,
 * sending nothing when the label was never started. stopWithSource differs from stop only in
 * passing a source into the event.
 */
package com.prilavik.one.tracking

import com.microsoft.appcenter.analytics.Analytics
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.usage.AppState
import kotlin.reflect.full.memberProperties

object TimingTracker : TimerRegistry() {
    fun stopWithSource(
        label: String,
        source: String?,
        extraProperties: Map<String, String> = hashMapOf()
    ): TimerResult {
        return try {
            val res = super.stop(label, extraProperties)
            trackTiming(label, res, source, extraProperties)
        } catch (e : Exception) {
            TimerResult(0, hashMapOf())
        }
    }

    override fun stop(label: String, extraProperties: Map<String, String>): TimerResult {
        return try {
            val res = super.stop(label, extraProperties)
            trackTiming(label, res, null, extraProperties)
        } catch (e : Exception) {
            TimerResult(0, hashMapOf())
        }
    }

    private fun trackTiming(
        label: String,
        res: TimerResult,
        source: String?,
        extraProperties: Map<String, String>
    ): TimerResult {
        // Missing ids are sent as 0, and missing program details are sent as false.
        val employerId = AppState.getEmployerId().value
        val briribexAccountId = AppState.getBriribexAccountId().value
        val timing = Timing(
            label,
            res.time.toDouble(),
            source,
            Token.programDetailsLiveData.value?.briribexONETenant ?: false,
            employerId ?: 0,
            briribexAccountId ?: 0
        )
        // Every property of the timing becomes a string event property
        val properties = Timing::class.memberProperties.associateBy { it.name }
        val s = properties.keys.associateWith { properties[it]?.get(timing).toString() }

        // Only the stop-time extra properties are added, and they replace Timing properties with
        // the same key; start-time extras stay in the returned result only.
        Analytics.trackEvent(Timing.EVENT, s + extraProperties)
        return res
    }
}
