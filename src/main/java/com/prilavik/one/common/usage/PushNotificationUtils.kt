package com.prilavik.one.common.usage

import com.prilavik.one.logging.AppLogger
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.iid.FirebaseInstanceId
import com.prilavik.one.PrilavikOne
import com.prilavik.one.audio.services.AppResourceResolver
import com.prilavik.one.auth.token.Token
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.common.StatusProvider
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.BoolResult
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.ValidityState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PushNotificationUtils : StatusProvider {
    private val prefs: SharedPreferences = SecurePreferences.getUnencryptedView()
    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(PrilavikOne.instance)

    // Every value set is persisted to the preferences
    private val pushEnabled = object : MutableLiveData<Boolean>() {
        override fun setValue(value: Boolean?) {
            super.setValue(value)
            // A null value is stored as false.
            prefs.edit { putBoolean("PushNotify", value == true) }
        }
    }.also {
        // postValue runs setValue later on the main thread, so the overridden setter writes the
        // loaded value back to the preferences unchanged.
        it.postValue(prefs.getBoolean("PushNotify", false))
    }

    override val statusLiveData: LiveData<Boolean> get() = pushEnabled

    private fun getAppVersionCode(): Int {
        return try {
            val packageInfo = PrilavikOne.instance.packageManager.getPackageInfo(PrilavikOne.instance.packageName, 0)
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException("Could not get package name: $e")
        }

    }

    // We store the registration ID and the app's version code in the preferences.
    private fun storeRegistrationId(registrationId: String) {
        val appVersion = getAppVersionCode()
        AppLogger.logError("Saving FCM regId on app version " + appVersion)
        prefs.edit {
            putString("registration_id", registrationId)
            putInt("appVersion", appVersion)
        }
    }

    private val storedRegistrationId: String?
        get() {
            val registrationId = prefs.getString("registration_id", null)
            if (registrationId == null) {
                AppLogger.logError("FCM registration token not found in preferences.")
                return null
            }
            // MIN_VALUE never matches a real version code, so an ID saved without a version counts
            // as missing.
            val registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE)
            val curVersion = getAppVersionCode()
            // After an app update the stored ID is reported as absent, so callers fetch a new
            // token.
            if (registeredVersion != curVersion) {
                AppLogger.logError("FCM - App version changed.")
                return null
            }
            return registrationId
        }

    private val isTokenRefreshDue: Boolean
        get() {
            // With no recorded time, last is 0 and a refresh is always due.
            val last = prefs.getLong("com.prilavik.one.REFRESH_TOKEN_TIME", 0)
            // 12 hours
            return System.currentTimeMillis() > last + 43200000
        }

    suspend fun enablePushNotifications(enable: Boolean) {
        // The question counts as answered even if the request below fails.
        prefs.edit { putBoolean("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED", true) }
        setPushEnabled(enable)
    }

    suspend fun clearPushInfo() {
        // The success and failure paths assign statusLiveData.value, which LiveData only allows on
        // the main thread.
        withContext(Dispatchers.Main) {
            togglePushNotifications(enable = false, refresh = false, silent = true)
        }
        // Preferences are cleared only after the unsubscribe call, which still needs the stored
        // registration ID.
        prefs.edit {
            remove("PushNotify")
            remove("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED")
            remove("appVersion")
            remove("com.prilavik.one.REFRESH_TOKEN_TIME")
            remove("registration_id")
        }
    }

    // Deletes the last refresh time, forcing the token refresh at the next opportunity
    fun requestTokenRefresh() {
        prefs.edit {
            remove("com.prilavik.one.REFRESH_TOKEN_TIME")
        }
        localBroadcastManager.sendBroadcast(Intent("com.prilavik.one.NEEDS_PUSH_TOKEN_REFRESH"))
    }

    suspend fun refreshPushNotificationToken() {
        // Token refresh is only performed if push is enabled
        if (statusLiveData.value == true && isTokenRefreshDue) {
            // Call backend with the new token received from firebase
            togglePushNotifications(enable = true, refresh = true)
        }
    }

    /**
     * Refresh the current FCM token, regardless if currently registered or not...
     * @param forceTokenUpload true when the caller uploads the token itself; a changed token is then
     * not passed on to the backend from here
     * @return the new push token
     */
    internal suspend fun refreshToken(forceTokenUpload: Boolean): String? {
        val previousStoredToken = storedRegistrationId
        val newToken = FirebaseInstanceId.getInstance().token
        // The time is recorded even when no token is returned, so the next due refresh is still 12
        // hours away.
        prefs.edit { putLong("com.prilavik.one.REFRESH_TOKEN_TIME", System.currentTimeMillis()) }
        if (newToken != null && newToken != previousStoredToken) {
            AppLogger.logWarning("FCM registered.")
            storeRegistrationId(newToken)
            // A null previous token means a first registration or a version change. The upload is
            // left to the caller, which subscribes with the token itself.
            val forceUploadForNewRegistration = forceTokenUpload || previousStoredToken == null
            // Check whether token has been registered in backend
            if (!forceUploadForNewRegistration && statusLiveData.value == true) {
                // Perform call to backend
                togglePushNotifications(enable = true, refresh = true)
            }
        }
        return newToken
    }

    fun shouldAskPushPermission() = !prefs.contains("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED")

    suspend fun setPushEnabled(enable: Boolean) {
        togglePushNotifications(enable, refresh = false, silent = false)
    }

    /**
     * Set subscription of Push notification in backend, subscribe/unsubscribe/refresh
     *
     * @param enable Subscribe (true) or unsubscribe (false)
     * @param refresh When enabling, refresh the token instead of subscribing
     * @param silent Suppresses the toast messages
     */
    @SuppressLint("HardwareIds")
    internal suspend fun togglePushNotifications(enable: Boolean, refresh: Boolean, silent: Boolean = false) {
        // refreshToken(true) never calls back into the backend, so this cannot recurse through
        // refreshPushNotificationToken. A refresh, or a missing or outdated stored ID, fetches the
        // current token.
        val token = storedRegistrationId?.takeIf { !refresh } ?: refreshToken(true)
        val deviceUUID = Settings.Secure.getString(PrilavikOne.instance.contentResolver, Settings.Secure.ANDROID_ID)

        val body: String =
            """{"token":"$token","deviceType":"1","deviceId":"$deviceUUID","brand":"${PrilavikOne.instance.getString(
                AppResourceResolver.getPushBrandResId()
            )}"}"""

        // Perform request and wait for result
        val result = withContext(Dispatchers.Default) {
            // Without a valid auth token no request is sent and the null result takes the failure
            // path.
            if (Token.tokenState != ValidityState.Valid) {
                null
            } else {
                if (!enable) {
                    HttpHelper.post("UnSubscribeFromPush", body, true, quietly = silent)
                } else {
                    HttpHelper.post((if (refresh) "RefreshToken" else "SubscribeToPush"), body, true, quietly = silent)
                }
            }
        }
        AppLogger.logWarning("togglePushNotifications $result", tag = "PushNotification")

        if (result is BoolResult && result.data) {
            // Only update UI when not refreshing
            if (!refresh) {
                // The toast appears only when the state actually changes.
                val before = statusLiveData.value ?: false
                (statusLiveData as MutableLiveData).value = enable
                if (!silent && before != enable) {
                    val result = if (enable) R.string.pref_push_subscribe_success else R.string.pref_push_unsubscribe_success
                    MessageQueue.showToastRes(result)
                }
            }
        } else {
            // Re-assigning the current value notifies observers again, so a UI toggle that changed
            // optimistically reverts. It is also persisted again.
            if (!silent) { MessageQueue.showToastRes(R.string.push_notification_error) }
            (statusLiveData as MutableLiveData).value = statusLiveData.value
        }
    }
}
