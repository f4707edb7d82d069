/*
 * Handles a TrustKit pinning-failure broadcast. The noted hostname and validation result are sent
 * to analytics as a certificatePinning event. The report is then re-read as JSON, and if pinning
 * was enforced an alert built from string resources is queued, whose button runs DismissAction and
 * so starts logout.
 */
package com.prilavik.one.http

import com.datatheorem.android.trustkit.reporting.PinningFailureReport
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.microsoft.appcenter.analytics.Analytics
import com.prilavik.one.PrilavikOne
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.mytemobile.R
import org.json.JSONObject

class PinningFailureReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // The intent must carry a PinningFailureReport under the "Report" key; a missing or
        // different extra makes this cast throw.
        val report = intent.getSerializableExtra("Report") as PinningFailureReport

        val name = report.notedHostname
        val result = report.validationResult

        Analytics.trackEvent(
                "certificatePinning", mapOf(
                "evaluationResult" to result.toString(),
                "notedHostname" to name
        ))

        val obj = JSONObject(report.toString())
        // Only a Boolean true matches, so a string "true" would not raise the alert.
        if (obj["enforce-pinning"] == true) {
            MessageQueue.showAlert(
                    PrilavikOne.instance.resources.getString(R.string.cert_pinning_failure__title),
                    PrilavikOne.instance.resources.getString(R.string.cert_pinning_failure__body),
                    PrilavikOne.instance.resources.getString(R.string.cert_pinning_failure__button),
                    DismissAction
            )
        }
    }
}
