package com.prilavik.one.Analytics.models

import com.microsoft.appcenter.crashes.model.ErrorReport

/**
 * A single App Center crash report.
 */
data class Crash(
    /**
     * The report itself.
     */
    val report: ErrorReport?, /* optional */

    override val isBriribexOne: Boolean,    /* required */
    override val employerId: Int?,         /* optional */
    override val briribexAccountId: Int?    /* optional */
) : BaseEvent() {
    /**
     * Event name for crash reports, readable without building a Crash instance.
     */
    companion object {
        val EVENT = "crash"
    }
}
