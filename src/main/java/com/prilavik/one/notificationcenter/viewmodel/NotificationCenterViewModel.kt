/*
 * Exposes NotificationCenterService's latest response as LiveData and starts a forced refresh on a
 * background coroutine when the ViewModel is created. The scope is backed by a SupervisorJob that
 * onCleared cancels, so a load still running at that point is cancelled with the ViewModel.
 */
package com.prilavik.one.notificationcenter.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilavik.one.notificationcenter.model.NotificationCenterResponse
import com.prilavik.one.notificationcenter.NotificationCenterService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NotificationCenterViewModel : ViewModel() {
    val uiState: LiveData<NotificationCenterResponse> = NotificationCenterService.getLatestResponse()

    private val job = SupervisorJob()
    /**
     * Dispatchers.Default keeps the init load off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    init {
        scope.launch {
            loadNotifications(forceRefresh = true)
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    suspend fun loadNotifications(forceRefresh: Boolean): Boolean =
        NotificationCenterService.getNotifications(forceRefresh)
}
