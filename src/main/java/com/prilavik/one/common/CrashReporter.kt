package com.prilavik.one.common

import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.prilavik.one.Analytics.models.Crash
import com.prilavik.one.auth.models.ProgramDetails
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.auth.token.Token

class CrashReporter : AbstractCrashesListener() {

    /**
     * Tracks the crash as an analytics event. The public properties of the report, of its
     * device and of the [Crash] model are sent along as event properties.
     */
    override fun onBeforeSending(report: ErrorReport?) {
        super.onBeforeSending(report)
        val employerId: Int? = AppState.getEmployerId().value
        val briribexAccountId: Int? = AppState.getBriribexAccountId().value

        // Copied to a mutable map so the device entry can be removed without changing the report.
        val deviceAims = report?.accessIncomingProperties()?.toMutableMap()

        val properties = report?.device?.accessIncomingProperties()

        // the device is reported through its own properties
        deviceAims?.remove("Device")

        val reportValue: ProgramDetails? = Token.programDetailsLiveData.value

        // Missing program details are sent as a non-tenant, and missing flag values are sent as 0.
        val crashData = Crash(
            report,
            reportValue?.briribexONETenant ?: false,
            employerId ?: 0,
            briribexAccountId ?: 0
        )

        // The report itself is dropped here because its properties are merged in separately below.
        val customproperties = crashData.accessIncomingProperties().toMutableMap()
        customproperties.remove("report")
        var finalCustomproperties: Map<String, String> = customproperties
        // With Map plus, a later key wins, so device values override report values, which override
        // crash values.
        deviceAims?.let { finalCustomproperties = finalCustomproperties + it }
        properties?.let { finalCustomproperties = finalCustomproperties + it }

        Analytics.trackEvent(Crash.EVENT, finalCustomproperties)
    }
}
