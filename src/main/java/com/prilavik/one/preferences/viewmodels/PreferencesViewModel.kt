/*
 * Backs the preferences screen with LiveData for launcher-icon flags, push notification toggles,
 * backend systems and support info. The push toggles combine the push status from
 * PushNotificationUtils with per-feature flags from AppState. Per-type settings come from an
 * injected PushNotificationSettings; they are written on the IO scope, then read back and posted.
 * Both coroutine scopes share one SupervisorJob. Property order matters, because later
 * initializers read earlier properties.
 */
package com.prilavik.one.preferences.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.prilavik.one.app.BackendSystem
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.PushNotificationSettings
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.PushNotificationUtils
import com.prilavik.one.utils.AppLauncherUtil
import com.prilavik.one.utils.SystemsDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

class PreferencesViewModel(app: Application) : AndroidViewModel(app), DIAware {
  override val di: DI by closestDI()

  val helper: AppLauncherUtil = AppLauncherUtil()

  val busy = MutableLiveData(false)

  val saving = MutableLiveData(false)

  init {
    saving.value = helper.hasCustomIcon()
    busy.value = helper.isLauncherAliasEnabled(app)
  }

  /**
   * Declared before the mediators below, which register it as a source while they are being
   * initialized.
   */
  val pushEnabled = PushNotificationUtils.statusLiveData
  val pushEnabledLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(pushEnabled) {
      this.value = it
    }
  }
  /**
   * Re-evaluated whenever either the social flag or the push status changes, and a null on either
   * side counts as off. For example, with social on and push status not yet known, the value is
   * false.
   */
  val commentOnCardLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(AppState.getEnableSocial()) {
      this.value = it == true && pushEnabled.value == true
    }
    addSource(pushEnabled) {
      this.value = it == true && AppState.getEnableSocial().value == true
    }
  }
  /**
   * Follows the same rule as commentOnCardLive, with the chat flag in place of the social flag.
   */
  val chatMessageLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(AppState.getChatEnabled()) {
      this.value = it == true && pushEnabled.value == true
    }
    addSource(pushEnabled) {
      this.value = it == true && AppState.getChatEnabled().value == true
    }
  }
  val mentionLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(pushEnabled) {
      this.value = it
    }
  }


  /**
   * Must come before the settings LiveData below, whose initializers call it during construction.
   */
  private val pushNotificationSettings: PushNotificationSettings by instance()

  /**
   * Read at construction; refreshPushSettings and the toggle methods below post later values.
   */
  private val _chatMessageEnabled = MutableLiveData<Boolean>().apply {
    value = pushNotificationSettings.isChatEnabled()
  }
  val chatMessageEnabled: LiveData<Boolean> get() = _chatMessageEnabled

  private val _commentEnabled = MutableLiveData<Boolean>().apply {
    value = pushNotificationSettings.isCommentsEnabled()
  }
  val commentEnabled: LiveData<Boolean> get() = _commentEnabled

  private val _mentionEnabled = MutableLiveData<Boolean>().apply {
    value = pushNotificationSettings.isMentionEnabled()
  }
  val mentionEnabled: LiveData<Boolean> get() = _mentionEnabled

  /**
   * Refreshes the settings off the main thread, then posts all three values; postValue hands them
   * from the IO thread to observers on the main thread.
   */
  fun refreshPushSettings() {
    ioScope.launch {
      pushNotificationSettings.refresh()
      _chatMessageEnabled.postValue(pushNotificationSettings.isChatEnabled())
      _commentEnabled.postValue(pushNotificationSettings.isCommentsEnabled())
      _mentionEnabled.postValue(pushNotificationSettings.isMentionEnabled())
    }
  }

  /**
   * Because this is a SupervisorJob, one failed coroutine in either scope does not cancel the
   * other launched work.
   */
  private val job = SupervisorJob()
  val mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
  private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

  /**
   * Systems related
   * ---------------
   */

  private val _systems = MutableLiveData<List<BackendSystem>>()
  val systems: LiveData<List<BackendSystem>> get() = _systems

  /**
   * A null list counts as zero systems.
   */
  val systemCount = _systems.map { it?.size ?: 0 }
  val loggingIn = MutableLiveData<Boolean>()

  /**
   * When loading fails, the previously set list stays in place.
   */
  fun refreshSystems(): Job = mainScope.launch {
      val loadResult = SystemsDelegate.loadSystems()
      if (loadResult) {
        _systems.value = SystemsDelegate.getSystemsCopy()
      }
    }

  val supportInfo: LiveData<String?> = AppState.getTenantStatusLiveData()
  val hasSupportInfo = supportInfo.map {
    !it.isNullOrBlank()
  }

  val showHints = Token.changePasswordAllowed
  /**
   * Read once at construction, so later changes to the pin lock flag do not reach this value.
   */
  val pushAllowed = AppState.getPinLockEnabled().value == true

  /**
   * Each toggle stores the choice, then posts what the settings report afterwards, so observers
   * see the stored state rather than the requested one.
   */
  fun toggleChatMessage(it: Boolean) {
    ioScope.launch {
      pushNotificationSettings.toggleChatMessage(it)
      _chatMessageEnabled.postValue(pushNotificationSettings.isChatEnabled())
    }
  }

  fun toggleCommentOnMyCard(it: Boolean) {
    ioScope.launch {
      pushNotificationSettings.toggleCommentOnMyCard(it)
      _commentEnabled.postValue(pushNotificationSettings.isCommentsEnabled())
    }
  }

  fun toggleMention(it: Boolean) {
    ioScope.launch {
      pushNotificationSettings.toggleMention(it)
      _mentionEnabled.postValue(pushNotificationSettings.isMentionEnabled())
    }
  }

  fun togglePush(it: Boolean) {
    // Skips the call when the request matches the current status; while the status is still null,
    // any request goes through.
    if(it != pushEnabled.value) {
      mainScope.launch {
        PushNotificationUtils.setPushEnabled(it)
      }
    }
  }
}
