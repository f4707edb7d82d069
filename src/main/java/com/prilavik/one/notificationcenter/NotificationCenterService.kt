package com.prilavik.one.notificationcenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.notificationcenter.model.NotificationCenterResponse
import com.prilavik.one.utils.ContentCache
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * Loads the notification list (GET api/v2/notifications) and keeps the latest parsed response,
 * which the notifications tab observes.
 */
object NotificationCenterService {
    private const val PATH = "notifications"

    private val latestResponse = MutableLiveData<NotificationCenterResponse>()

    fun getLatestResponse(): LiveData<NotificationCenterResponse> = latestResponse

    /**
     * Reloads the list in the background, bypassing the cached reply (start-up and each push).
     */
    fun refresh() {
        GlobalScope.launch { getNotifications(true) }
    }

    /**
     * Fetches and parses the list; true when a new response was published. forceRefresh drops the
     * cached reply first, so the request reaches the server.
     */
    suspend fun getNotifications(forceRefresh: Boolean): Boolean {
        if (forceRefresh) {
            ContentCache.remove(HttpHelper.buildUrl(PATH, RemoteApi.ApiVersion.V2))
        }
        val result = HttpHelper.get(PATH, quietly = true)
        if (result !is JsonResult) {
            AppLogger.logInfo("Notification center list not loaded: $result", tag = "NotificationCenterService")
            return false
        }
        return try {
            latestResponse.postValue(NotificationCenterResponse.parse(result.data))
            true
        } catch (e: JSONException) {
            AppLogger.logInfo("Notification center list could not be parsed", e, tag = "NotificationCenterService")
            false
        }
    }
}
