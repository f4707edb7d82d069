/*
 * Posts the user name, password, system id and language tag to the credential endpoint while a
 * progress message is shown. On a JSON reply whose Success flag is true, it marks the matching
 * backend system as saved and valid, shows a success toast and returns true. Any other outcome
 * shows the server message, or a default text, and returns false.
 */
package com.prilavik.one.actions

import com.prilavik.one.app.BackendSystem
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.SystemsDelegate
import org.json.JSONObject

/**
 * Saves system credentials task
 */
suspend fun saveSystemCredentials(activity: BaseActivity, userName: String, password: String, systemName: String): Boolean {

    var success = false
    val attemptLogin = activity.getString(R.string.system_login_attempt)
    activity.showProgressMessage(attemptLogin)

    val params = JSONObject().apply {
        put("username", userName)
        put("password", password)
        put("systemId", systemName)
        put("language", AppUtils.getLanguageTag())
    }

    var message: String? = null

    val httpResult = HttpHelper.post("credential/setcredentials", params)

    // The dialog closes before the result is checked, so it goes away on success and failure
    // alike.
    activity.dismissProgressDialog()

    if (httpResult is JsonResult) {
        // optBoolean yields false when the key is missing.
        success = httpResult.data.optBoolean("Success")
        if (success) {
            // Credentials are valid and have been saved
            var backEndSystem: BackendSystem? = null
            // Takes the first system whose name matches; if none matches, no state changes but the
            // call still reports success.
            for(system in SystemsDelegate.getSystemsCopy()) {
                if (system.systemName == systemName) {
                    backEndSystem = system
                    break
                }
            }

            backEndSystem?.credentialState = "LogonSavedAndValid"

            MessageQueue.showToastRes(R.string.system_save_success)

            return success
        } else {
            // This is not foreseen. The credentials are invalid
            message = httpResult.data.optString("Message")
        }
    }

    // Reached for a non-JSON result or a false Success flag; optString returns an empty string for
    // a missing key, so the default text is shown then.
    MessageQueue.showToast(if (message.isNullOrBlank()) activity.getString(R.string.system_save_unsuccessful) else message)

    return false
}
