package com.prilavik.one.preferences.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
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

  val pushEnabled = PushNotificationUtils.statusLiveData
  val pushEnabledLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(pushEnabled) {
      this.value = it
    }
  }
  /**
   * True only when the feature flag and push are both true; null counts as false, and it is
   * recomputed whenever either source emits.
   */
  val commentOnCardLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(AppState.FeatureFlags.commentOnCardFlag) {
      this.value = it == true && pushEnabled.value == true
    }
    addSource(pushEnabled) {
      this.value = it == true && AppState.FeatureFlags.commentOnCardFlag.value == true
    }
  }
  val mentionLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
    addSource(pushEnabled) {
      this.value = it
    }
  }


  private val pushNotificationSettings: PushNotificationSettings by instance()

  /**
   * Read once at construction; later values arrive only from the toggle methods below.
   */
  private val _chatMessageEnabled = MutableLiveData<Boolean>().apply {
    value = pushNotificationSettings.isAnalyticsEnabled
  }
  val chatMessageEnabled: LiveData<Boolean> get() = _chatMessageEnabled

  private val _commentEnabled = MutableLiveData<Boolean>().apply {
    value = pushNotificationSettings.isUserConsentGiven
  }
  val commentEnabled: LiveData<Boolean> get() = _commentEnabled

  private val _mentionEnabled = MutableLiveData<Boolean>().apply {
    value = pushNotificationSettings.isCrashReportingEnabled
  }
  val mentionEnabled: LiveData<Boolean> get() = _mentionEnabled

  fun refreshPushSettings() {
    ioScope.launch {
      pushNotificationSettings.resetAll()
    }
  }

  /**
   * Declared after the LiveData above, so nothing above may launch on these scopes during
   * construction. SupervisorJob keeps one failed coroutine from cancelling the others.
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
   * A null list counts as 0 systems.
   */
  val systemCount = Transformations.map(_systems) { it?.size ?: 0 }
  val loggingIn = MutableLiveData<Boolean>()

  /**
   * On a failed load the previous list stays. setValue needs the main thread, which mainScope
   * provides.
   */
  fun refreshSystems(): Job = mainScope.launch {
      val loadResult = SystemsDelegate.loadSystems()
      if (loadResult) {
        _systems.value = SystemsDelegate.getSystemsCopy()
      }
    }

  val supportInfo: LiveData<String?> = AppState.FeatureFlags.supportInfo
  /**
   * Null or blank support info counts as none.
   */
  val hasSupportInfo = Transformations.map(supportInfo) {
    !it.isNullOrBlank()
  }

  val showHints = Token.isChangePasswordAllowed
  /**
   * Read once when the view model is created; later changes to the flag are not seen.
   */
  val pushAllowed = AppState.FeatureFlags.pushAllowedFlag.value == true

  fun toggleChatMessage(it: Boolean) {
    // postValue, because this runs on the IO dispatcher.
    ioScope.launch {
      pushNotificationSettings.setCrashReportingEnabled(it)
      _commentEnabled.postValue(pushNotificationSettings.isUserConsentGiven)
    }
  }

  fun toggleCommentOnMyCard(it: Boolean) {
    ioScope.launch {
      pushNotificationSettings.setAnalyticsEnabled(it)
      _chatMessageEnabled.postValue(pushNotificationSettings.isAnalyticsEnabled)
    }
  }

  fun toggleMention(it: Boolean) {
    ioScope.launch {
      pushNotificationSettings.setUserConsent(it)
      _mentionEnabled.postValue(pushNotificationSettings.isCrashReportingEnabled)
    }
  }

  fun togglePush(it: Boolean) {
    // Skipped when the request matches the current state; a null current value lets any request
    // through.
    if(it != pushEnabled.value) {
      mainScope.launch {
        PushNotificationUtils.setPushEnabled(it)
      }
    }
  }
}
