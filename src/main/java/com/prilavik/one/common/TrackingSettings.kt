/*
 * Crash-reporting, analytics and user-consent flags, read as plain properties and changed through
 * suspending setter functions.
 */
package com.prilavik.one.common

interface TrackingSettings {
    val isCrashReportingEnabled: Boolean
    val isAnalyticsEnabled: Boolean
    val isUserConsentGiven: Boolean

    suspend fun setCrashReportingEnabled(enabled: Boolean)

    suspend fun setAnalyticsEnabled(enabled: Boolean)

    suspend fun setUserConsent(enabled: Boolean)

    suspend fun resetAll()
}
