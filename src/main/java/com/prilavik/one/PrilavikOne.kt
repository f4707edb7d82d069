/*
 * Sets up the process at launch and serves app-wide state to the rest of the code through the
 * companion object. onCreate stores the instance that every companion accessor reads, then sets up
 * certificate pinning, screen-off relaying, foreground tracking, the encrypted database libraries
 * and the Glide components. The dependency container is built lazily and hands out shared objects
 * that read the application and its preferences when called. The selected server URL is kept in
 * the unencrypted view of SecurePreferences and falls back to the first entry of the server array.
 * loadProgramDetails clears the session, the user's stored data and the cookies in a fixed order.
 */
package com.prilavik.one

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.reporting.BackgroundReporter
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.ITenantInfo
import com.prilavik.one.common.ITenantSettings
import com.prilavik.one.common.LogSource
import com.prilavik.one.common.Logger
import com.prilavik.one.common.NamedItem
import com.prilavik.one.common.StatusProvider
import com.prilavik.one.common.TokenStore
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.PushNotificationUtils
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.common.usage.UserIdStore
import com.prilavik.one.dimens.LayoutDimens
import com.bumptech.glide.Glide
import com.prilavik.one.http.PinningFailureReceiver
import com.prilavik.one.imagetools.OneGlideModule
import com.prilavik.one.http.getBriribexSessionCookie
import com.prilavik.one.http.isTrustedDomain
import com.prilavik.one.logging.LoggerImpl
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.storage.ActionDal
import com.prilavik.one.storage.ApplicationDataDal
import com.prilavik.one.storage.CardDal
import com.prilavik.one.storage.DatabaseHelper
import com.prilavik.one.storage.ImageDal
import com.prilavik.one.utils.AnalyticsParams
import com.prilavik.one.utils.ContentCache
import com.prilavik.one.utils.EventTracker
import com.prilavik.one.utils.ProgramCodeService
import com.prilavik.one.utils.ProgramRepository
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.ValidityState
import com.prilavik.one.pushsettings.PushNotificationSettingsImpl
import com.prilavik.one.common.PushNotificationSettings
import kotlinx.coroutines.Dispatchers
import net.sqlcipher.database.SQLiteDatabase
import kotlinx.coroutines.withContext
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * The application: sets up the preference files, the databases, TrustKit and dependency injection,
 * keeps the selected server, and tracks whether the app is in the foreground.
 */
class PrilavikOne : Application(), DIAware {

    /**
     * DI.lazy defers building the container until di is first read. Each singleton binding creates
     * its object on first request and reuses it afterwards.
     */
    override val di = DI.lazy {
        import(androidXModule(this@PrilavikOne))
        bind<Logger>() with singleton { LoggerImpl(di) }
        // UserIdStore, PushNotificationUtils, AppState and UserData are bound with instance, so
        // the container returns these existing objects and never creates them.
        bind<TokenStore>() with instance(UserIdStore)
        bind<ProgramCodeService>() with singleton { ProgramCodeService() }
        // ProgramRepository resolves to the ProgramCodeService singleton, so both types hand out
        // one shared object.
        bind<ProgramRepository>() with singleton { instance<ProgramCodeService>() }
        bind<EventTracker>() with singleton { AnalyticsParams() }
        bind<PushNotificationSettings>() with singleton { PushNotificationSettingsImpl() }
        bind<StatusProvider>() with instance(PushNotificationUtils)
        bind<ITenantSettings>() with instance(AppState)
        bind<NamedItem>() with instance(UserData)
        // AppInfo and LogEmailInfo keep the application itself, so their texts are looked up when
        // read, not when the binding is created.
        bind<ITenantInfo>() with singleton { AppInfo(this@PrilavikOne) }
        bind<LogSource.Labeled>() with singleton { LogEmailInfo(this@PrilavikOne) }
    }

    /** The application context. */
    val context: Context
        get() = applicationContext

    /** True while no activity of the app is started. */
    var isBackgrounded = true
        /**
         * Changed only by the lifecycle callbacks registered in onCreate. It starts true and
         * becomes false when the first activity starts.
         */
        private set

    /** Value of the X-Prilavik-MobileClient-Version header. */
    val versionNumber: String
        get() = versionName

    /**
     * Delegates to the companion's serverUrl, so each call reflects the currently stored server.
     */
    fun getServerUrl(): String = serverUrl

    /**
     * Counts activities between onStart and onStop, and 0 means the app is in the background. When
     * one activity opens another, the new one usually starts before the old one stops, so the
     * count goes 1, 2, 1 and never reaches 0 during the hand-off.
     */
    private var startedActivities = 0
    /**
     * True at launch so the first screen also gets upkeep. Each return to the foreground sets it
     * again, and shouldRunStartUpkeep consumes it.
     */
    private var upkeepDue = true
    /**
     * Run in the order they were added, each time the last started activity stops. Nothing removes
     * entries, so they stay for the life of the process.
     */
    private val backgroundListeners = mutableListOf<() -> Unit>()

    override fun onCreate() {
        super.onCreate()
        // Assigned first because the companion accessors and the container's bindings read
        // instance, and the later setup steps may reach them.
        instance = this
        // Both values derive from the package name: for a package p.q, LayoutDimens gets
        // p.q.secure and p.q.
        LayoutDimens.cachedValue = "$packageName.secure"
        LayoutDimens.cachedApp = packageName
        // TrustKit reads its pins from the network security configuration. Its validation reports
        // arrive as local broadcasts, which the PinningFailureReceiver registered next handles.
        TrustKit.initializeWithNetworkSecurityConfiguration(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            PinningFailureReceiver(), IntentFilter(BackgroundReporter.REPORT_VALIDATION_EVENT)
        )
        // The system screen-off broadcast is re-sent as the local SCREEN_TURNED_OFF action, so
        // in-app receivers can listen through LocalBroadcastManager.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.prilavik.one.SCREEN_TURNED_OFF"))
            }
        }, IntentFilter(Intent.ACTION_SCREEN_OFF))
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the count from before this start, so only the step
                // from 0 to 1 marks the app foreground and makes upkeep due.
                if (startedActivities++ == 0) {
                    isBackgrounded = false
                    upkeepDue = true
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // The pre-decrement compares the count after this stop, so the background
                // listeners fire only when the last started activity stops.
                if (--startedActivities == 0) {
                    isBackgrounded = true
                    backgroundListeners.forEach { it() }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // SQLCipher needs its native libraries loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this)
        Metrics.Secret = DatabaseHelper.encryptionKey
        // No annotation processor generates Glide's module lookup: the app's module is applied here.
        Glide.get(this).let { OneGlideModule().registerComponents(this, it, it.registry) }
    }

    /** Texts for the log title: app name, version and server. */
    private class AppInfo(private val app: PrilavikOne) : ITenantInfo {
        override fun getFirstText(): String = app.getString(R.string.app_name)
        /**
         * Read from the companion at each call, so after a server switch the next log title shows
         * the new version and server.
         */
        override fun getSecondText(): String = versionName
        override fun getThirdText(): String = serverUrl
    }

    /** Recipient and subject of the log e-mail. */
    private class LogEmailInfo(private val app: PrilavikOne) : LogSource.Labeled {
        /**
         * Returns an empty string while the tenant status LiveData holds no value.
         */
        override val title: String
            get() = AppState.getTenantStatusLiveData().value ?: ""
        /**
         * The app name is formatted into the support_request_subject string.
         */
        override val subtitle: String
            get() = app.getString(R.string.support_request_subject, app.getString(R.string.app_name))
    }

    companion object {
        private const val PREF_KEY_SERVER_URL = "com.prilavik.one.PREF_KEY_SERVER_URL"

        /**
         * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException,
         * and the same holds for every companion accessor that goes through it.
         */
        @JvmStatic
        lateinit var instance: PrilavikOne
            private set

        @JvmStatic
        fun requireInstance(): PrilavikOne = instance

        /**
         * Each of these aliases returns the same application context or application object.
         */
        val context: Context get() = instance.applicationContext
        val appContext: Context get() = instance.applicationContext
        fun appContext(): Context = instance.applicationContext
        val applicationContext: Context get() = instance.applicationContext
        fun applicationContext(): Context = instance.applicationContext
        val sContext: Context get() = instance.applicationContext
        val application: Application get() = instance
        val app: Application get() = instance

        /** The selected server, as listed in R.array.prilavik_server_array, with no trailing slash. */
        val serverUrl: String
            get() = SecurePreferences.getUnencryptedView().getString(PREF_KEY_SERVER_URL, null)
                ?: instance.resources.getStringArray(R.array.prilavik_server_array)[0]
        val baseUrl: String get() = serverUrl
        /**
         * Gives an empty string when the stored value parses with no host. For example, a value
         * without a scheme, such as h/api, has a null host.
         */
        val serverHost: String get() = Uri.parse(serverUrl).host ?: ""
        val cachedHost: String get() = serverHost

        fun getPrilavikUrl(): String = serverUrl
        fun currentServer(): String = serverUrl

        /** Saves the server chosen on the login form. */
        fun setPrilavikUrl(url: String) {
            SecurePreferences.getUnencryptedView().edit()
                .putString(PREF_KEY_SERVER_URL, url.trim().trimEnd('/')).apply()
        }

        /** Switches the server to [text]: a server URL or an index into the server list. */
        fun setServer(text: String) {
            val servers = instance.resources.getStringArray(R.array.prilavik_server_array)
            // A number selects that entry of the server array. Any other text, or an index out of
            // range, is saved as given. With three servers, "1" picks the second entry, while "5"
            // is stored as the URL "5".
            setPrilavikUrl(text.toIntOrNull()?.let { servers.getOrNull(it) } ?: text)
        }

        /**
         * Read from PackageManager on every call; a null versionName becomes an empty string.
         */
        val versionName: String
            get() = instance.packageManager.getPackageInfo(instance.packageName, 0).versionName ?: ""
        val versionNumber: String get() = versionName
        val clientVersion: String get() = versionName
        fun getMobileClientVersion(): String = versionName

        /** App-wide connectivity, fed by the screens' connectivity callbacks. */
        private var online = true
        /**
         * Starts true and changes only through setActive.
         */
        fun isOnline(): Boolean = online
        fun isOffline(): Boolean = !online
        val isConnected: Boolean get() = online

        /**
         * Called with the connectivity state reported by screens; isOnline, isOffline and
         * isConnected all read the value it stores.
         */
        fun setActive(state: Boolean) {
            online = state
        }

        fun addBackgroundListener(listener: () -> Unit) {
            // Stored on the instance and run by onActivityStopped. Each call adds one more
            // listener, and none is ever removed.
            instance.backgroundListeners.add(listener)
        }

        /** True once after each start or return to the foreground. */
        fun shouldRunStartUpkeep(activity: Activity): Boolean {
            // Read and clear: the first caller after a return to the foreground gets true, and
            // every later caller gets false until the app leaves and comes back.
            val due = instance.upkeepDue
            instance.upkeepDue = false
            return due
        }

        /**
         * Judged only from Token's current token state.
         */
        fun isLocked(): Boolean = Token.tokenState == ValidityState.Locked

        /** Clears the web session before the sign-in page loads. */
        fun onAuthenticationStart() {
            // The null callback means no completion notice; CookieManager removes the cookies
            // asynchronously.
            CookieManager.getInstance().removeAllCookies(null)
        }

        /** Sets the session cookies of the server before one of its web pages loads. */
        suspend fun prepareWebSession() {
            // Returns without touching any cookie when no session cookie is available for the
            // current server.
            val cookie = getBriribexSessionCookie(serverUrl) ?: return
            // The cookie is written on the main dispatcher.
            withContext(Dispatchers.Main) {
                CookieManager.getInstance().setCookie(serverUrl, cookie)
            }
        }

        /** Wipes the signed-in user's data at logout. */
        suspend fun loadProgramDetails() = withContext(Dispatchers.IO) {
            // The push unsubscribe needs the session, so it goes first
            PushNotificationUtils.clearPushInfo()
            // The logout runs after the push unsubscribe and before the user data, app state and
            // tables are cleared.
            Token.logout()
            UserData.clear()
            AppState.reset()
            // Each DAO clears its own table. All four run on the IO dispatcher, like the rest of
            // this block.
            listOf(CardDal(), ActionDal(), ApplicationDataDal(), ImageDal()).forEach { it.clearTable() }
            ContentCache.clearAll()
            // Cookies are removed last, on the main dispatcher, after the stored data is gone.
            withContext(Dispatchers.Main) {
                CookieManager.getInstance().removeAllCookies(null)
            }
        }

        /** Size of Glide's disk cache for images. */
        const val cacheQuota: Long = 50L * 1024 * 1024
    }
}
