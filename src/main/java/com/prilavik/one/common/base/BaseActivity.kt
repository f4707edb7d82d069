/*
 * Base class for the app's screens that connects each one to shared services: network
 * reachability, session and PIN-lock checks, app-wide message queues, and status-bar colouring.
 * onCreate builds the progress dialog and the broadcast receivers and starts observing theme
 * colours. onResume registers the receivers, the MessageQueue observers and the Merlin callbacks,
 * and onPause removes them, so broadcasts and queued messages reach only the resumed activity.
 * Connectivity changes pass from Merlin through setOnline to registered listeners on the UI
 * thread. Queued errors go through handleError, which chooses a credentials prompt, a logout or an
 * error dialog.
 */
package com.prilavik.one.common.base

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.novoda.merlin.Bindable
import com.novoda.merlin.Connectable
import com.novoda.merlin.Disconnectable
import com.novoda.merlin.Merlin
import com.novoda.merlin.MerlinsBeard
import com.novoda.merlin.NetworkStatus
import com.scottyab.rootbeer.RootBeer
import com.prilavik.one.PrilavikOne
import com.prilavik.one.activities.AuthLockScreen
import com.prilavik.one.actions.saveSystemCredentials
import com.prilavik.one.auth.token.Token
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.common.CrashReporter
import com.prilavik.one.common.Logger
import com.prilavik.one.common.TokenStore
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.messages.ScopedViewModel
import com.prilavik.one.common.models.AlertMessageModel
import com.prilavik.one.common.models.OneError
import com.prilavik.one.common.models.ToastMessageModel
import com.prilavik.one.common.services.SyncManager
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.AppUsageReporting
import com.prilavik.one.common.usage.PushNotificationUtils
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.ProgramCodeService
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.ValidityState
import com.prilavik.one.utils.showToast
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

/**
 * The activity itself is registered as Merlin's connectable, disconnectable and bindable callback,
 * and as DIAware it resolves every `by instance()` property from the closest DI container.
 */
abstract class BaseActivity : AppCompatActivity(), Connectable, Disconnectable, Bindable, DIAware {

    override val di: DI by closestDI()

    // Merlin

    override fun onConnect() {
        // Goes through setOnline, which ignores repeated reports of the current state.
        setOnline(true)
    }

    override fun onDisconnect() {
        setOnline(false)
    }

    /**
     * Only an unavailable status is acted on; an available one leaves online at the value
     * startNetworkMonitor read from MerlinsBeard.
     */
    override fun onBind(networkStatus: NetworkStatus) {
        if (!networkStatus.isAvailable) {
            onDisconnect()
        }
    }

    // End Merlin

    protected val logger: Logger by instance()

    /**
     * Used only for onboarding from an https deep link in onCreate.
     */
    private val programCodeService: ProgramCodeService by instance()

    /**
     * Assigned in onCreate, so showing or dismissing the dialog before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: ProgressDialog

    lateinit var broadcastManager: LocalBroadcastManager

    private lateinit var invalidSessionBroadcastReceiver: BroadcastReceiver

    private lateinit var pushTokenNeedsUpdateReceiver: BroadcastReceiver

    /**
     * Stays null for NoAuthenticationRequired screens, which is why registration and
     * unregistration go through ?.also.
     */
    private var screenOffBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Holds the dialog last built by alertObserver so that unregisterObservers can close it on
     * pause.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * The Merlin object used for network connectivity.
     */
    private val merlin: Merlin by lazy {
        // Built lazily on the first startNetworkMonitor call; the with*Callbacks calls enable the
        // callback kinds that the later register calls rely on.
        Merlin.Builder().apply {
            withConnectableCallbacks()
            withDisconnectableCallbacks()
            withBindableCallbacks()
        }.build(this)
    }
    /**
     * Starts as true, so a first report of being online changes nothing and listeners added before
     * any check receive true.
     */
    private var online = true

    fun dismissProgressDialog() {
        // Skips dismissal once the activity is destroyed; onDestroy dismisses the dialog itself
        // after super.onDestroy.
        if (!isDestroyed) { progressDialog.dismiss() }
    }

    /**
     * Every coroutine this class launches runs in this view model's scope.
     */
    private val viewModel: ScopedViewModel by viewModels()

    protected open fun notifyConnectionListeners(isOnline: Boolean) {
        // Going offline also closes the progress dialog. An override must call super to keep
        // listener dispatch.
        if (!isOnline) dismissProgressDialog()
        connectionListeners.forEach {
            it.invoke(isOnline)
        }
    }

    /**
     * The set is backed by a WeakHashMap, so listeners are held weakly: a lambda that nothing else
     * references can be collected and stop receiving updates, and adding the same lambda twice
     * stores it once.
     */
    private val connectionListeners: MutableSet<(Boolean) -> Unit>
        = Collections.newSetFromMap(WeakHashMap())

    fun addConnectionListener(listener: (Boolean) -> Unit) {
        connectionListeners.add(listener)
        // Called at once with the current state, so a new listener doesn't wait for the next
        // change.
        listener.invoke(online)
    }

    /**
     * True if there is a connection.
     *
     * @return Returns the state of network connectivity
     */
    fun isOnline(): Boolean {
        // Reflects the last value passed to setOnline, not a fresh network check.
        return online
    }

    fun showProgressDialog(dialogMsg: Int) {
        showProgressMessage(getString(dialogMsg))
    }

    fun showProgressMessage(dialogMsg: String) {
        // The message is replaced even while the dialog is already showing.
        progressDialog.setMessage(dialogMsg)
        with (progressDialog) {
            if (!isShowing) {
                // Not cancellable, so only dismissProgressDialog or onDestroy closes it.
                setCancelable(false)
                show()
            }
        }
    }

    protected fun setOnline(state: Boolean) {
        // Acts only on a change. For example, with online true, setOnline(true) does nothing,
        // while setOnline(false) stores false, tells PrilavikOne and posts the listener dispatch
        // to the main thread whatever thread made the call.
        if (state != online) {
            online = state
            PrilavikOne.setActive(state)
            runOnUiThread {
                notifyConnectionListeners(state)
            }
        }
    }

    /**
     * Returning true skips the PIN or touch authentication in ensureAppStartUpkeep.
     */
    open protected fun skipPinLockCheck(): Boolean {
        return false
    }

    open fun analyticsTrackVisible(isVisible: Boolean = true) {
        if (isVisible) {
            // The event name is the concrete subclass's simple name, and it is sent on every
            // resume.
            Analytics.trackEvent(javaClass.simpleName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag lives in the companion object, so AppCenter starts once per process, on the
        // first activity created. The crash listener is set before start.
        if (!appCenterStarted) {
            Crashes.setListener(CrashReporter())
            AppCenter.start(application, "YOUR_APP_CENTER_SECRET", Analytics::class.java, Crashes::class.java)
            appCenterStarted = true
        }

        AppLogger.logInfo("Creating ${this.javaClass.simpleName}", tag = "PrilavikLifecycle")

        progressDialog = ProgressDialog(this)

        broadcastManager = LocalBroadcastManager.getInstance(this)

        // Registered only while resumed: on an invalid-session broadcast it closes the spinner,
        // shows a toast and logs out.
        invalidSessionBroadcastReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                dismissProgressDialog()
                showToast(R.string.auth_token_expired_reauth)
                AuthManager.launchLogout(this@BaseActivity)
            }
        }

        // Runs the push token refresh in a coroutine when asked by broadcast.
        pushTokenNeedsUpdateReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                viewModel.scope.launch {
                    PushNotificationUtils.refreshPushNotificationToken()
                }
            }
        }

        // Screens that need authentication ask AuthManager to re-evaluate authentication when the
        // screen-off broadcast arrives.
        if (this !is NoAuthenticationRequired) {
            screenOffBroadcastReceiver = object: BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    AuthManager.notifyAuthChanged(this@BaseActivity)
                }
            }
        }

        // The header is dark (primary colour, white icons) unless the tenant has a second logo for a
        // light header, whose colour is then the combined primary colour.
        AppState.getPrimaryColor().observe(this,
            Observer<Int?> { color ->
                color ?: return@Observer
                // Each of the three observers reapplies the status bar colour when its own value
                // changes and reads the other values as they currently stand.
                ImageUtils.setStatusBarColor(
                    this@BaseActivity,
                    color,
                    AppState.getLogoFallbackUsed().value
                )
            })
        // False selects the combined primary colour and true selects the primary colour; the flag
        // itself is passed on as well.
        AppState.getLogoFallbackUsed().observe(this, Observer<Boolean?> { isDark ->
            isDark ?: return@Observer
            if (isDark == false) {
                ImageUtils.setStatusBarColor(
                    this@BaseActivity,
                    AppState.getCombinedPrimaryColor().value,
                    isDark
                )
            } else {
                ImageUtils.setStatusBarColor(
                    this@BaseActivity,
                    AppState.getPrimaryColor().value,
                    isDark
                )
            }
        })
        // The combined colour is applied with whatever fallback flag is current.
        AppState.getCombinedPrimaryColor().observe(this,
            Observer<Int?> { color ->
                color ?: return@Observer
                ImageUtils.setStatusBarColor(
                    this@BaseActivity,
                    color,
                    AppState.getLogoFallbackUsed().value
                )
            })

        val intent = intent
        val action = intent.action

        // Only ACTION_VIEW intents with an https URI are treated as onboarding links.
        if (action == Intent.ACTION_VIEW) {
            val data: Uri? = getIntent().data
            if (data?.scheme == "https") {
                // A missing path returns from onCreate; no other setup follows this block, so
                // nothing is skipped.
                val pathSegment = getIntent().data?.path ?: return
                // The regex is found anywhere in the path. For example, "/onboarding/ABC123/key9"
                // gives group 2 "ABC123" as programCode and group 4 "key9" as apiKey;
                // "/onboarding" alone does not match because group 1 needs its slash.
                val matches = Regex("/onboarding(/([0-9a-zA-Z]+)?)(/([^/?]+))?").find(pathSegment)
                if (matches != null) {
                    val currentProgramCode = Token.programDetailsLiveData.value
                    // Onboarding starts only when no program details are loaded yet; otherwise the
                    // link is ignored.
                    if (currentProgramCode == null) {
                        val (_, programCode, _, apiKey) = matches.destructured
                        viewModel.scope.launch {
                            programCodeService.onboard(programCode, apiKey)
                        }
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        progressDialog.dismiss()
        AppLogger.logInfo("Destroying ${this.javaClass.simpleName}", tag = "PrilavikLifecycle")
    }

    /**
     * onPause mirrors onResume: every observer, Merlin binding and receiver registered on resume
     * is removed here, so changing one side means changing the other.
     */
    override fun onPause() {
        super.onPause()
        AppLogger.logInfo("Pausing ${this.javaClass.simpleName}", tag = "PrilavikLifecycle")
        AppUsageReporting.onActivityStopped(this.javaClass.simpleName)

        // The observer is removed explicitly here rather than left to the lifecycle owner.
        AuthManager.getCurrentCallback().removeObserver(lockChangedObserver)

        unregisterObservers()

        stopNetworkMonitor()

        broadcastManager.unregisterReceiver(invalidSessionBroadcastReceiver)
        broadcastManager.unregisterReceiver(pushTokenNeedsUpdateReceiver)

        screenOffBroadcastReceiver?.also {
            broadcastManager.unregisterReceiver(it)
        }
    }

    override fun onResume() {
        super.onResume()

        run {
            analyticsTrackVisible()

            AppLogger.logInfo(
                "Resuming ${this.javaClass.simpleName}",
                tag = "PrilavikLifecycle"
            )
            AppUsageReporting.onActivityStarted(this.javaClass.simpleName)

            AuthManager.getCurrentCallback().observe(this, lockChangedObserver)

            registerObservers()

            startNetworkMonitor()

            broadcastManager.registerReceiver(
                invalidSessionBroadcastReceiver,
                IntentFilter("com.prilavik.one.BaseActivity.INVALID_SESSION")
            )

            broadcastManager.registerReceiver(
                pushTokenNeedsUpdateReceiver,
                IntentFilter("com.prilavik.one.NEEDS_PUSH_TOKEN_REFRESH")
            )

            screenOffBroadcastReceiver?.also {
                broadcastManager.registerReceiver(it, IntentFilter("com.prilavik.one.SCREEN_TURNED_OFF"))
            }

            // A quick check before the asynchronous one below. On any screen but login, with an
            // empty token and a program not flagged briribexONETenant (null counts as not
            // flagged), a blank user id from TokenStore leads to logout. NoAuthenticationRequired
            // screens are not excluded here.
            if (this !is LoginActivity && Token.tokenState == ValidityState.Empty) {
                val currentBriribexTenant = Token.programDetailsLiveData.value?.briribexONETenant
                if (!(currentBriribexTenant ?: false)) {
                    val userId = userIdHandler.token
                    if (userId.isNullOrBlank()) {
                        showToast(R.string.toast_error_no_token)
                        AuthManager.launchLogout(this)
                    }
                }
            }

            if (this !is NoAuthenticationRequired) {
                viewModel.scope.launch {
                    // Valid and Locked both run the start-up upkeep; Locked first shows the lock
                    // screen fragment. Expired or Empty log out, and any other state does nothing.
                    when (Token.ensureAuthenticated()) {
                        ValidityState.Valid -> {
                            ensureAppStartUpkeep()
                        }
                        ValidityState.Locked -> {
                            AuthLockScreen().show(supportFragmentManager, "action_bar_frag")
                            ensureAppStartUpkeep()
                        }
                        ValidityState.Expired,
                        ValidityState.Empty -> {
                            dismissProgressDialog()
                            showToast(R.string.auth_token_expired_reauth)
                            AuthManager.launchLogout(this@BaseActivity)
                        }
                        else -> { }
                    }
                }
            }
        }

        // Shown last, so that it stays in front of an alert that the observers above show.
        if (RootBeer(this).isRooted) {
            // Tracked on every resume of a rooted device.
            Analytics.trackEvent("rootedDevice")
            AlertDialog.Builder(this)
                .apply {
                setMessage(R.string.rooted_not_allowed__body)
                setPositiveButton(R.string.rooted_not_allowed__button) { dialog, i -> }
                setOnCancelListener {  }
            }.create().show()
        }
    }

    /**
     * Stores the timestamp that pinLockTimeoutElapsed reads and then removes.
     */
    fun savePinLockTime() {
        SecurePreferences.edit {
            putLong(PREF_KEY_PAUSE_PINLOCK_TIME, System.currentTimeMillis())
        }
    }

    /**
     * One-shot: the key is removed on every call, so a recorded pause counts once and a second
     * call returns true. For example, a pause saved at 10,000 ms and read at 50,000 ms gives
     * 40,000, which is not over 60,000, so the result is false. A missing key gives true, and the
     * -1 default is never read because contains is checked first.
     */
    private fun pinLockTimeoutElapsed(): Boolean {
        val prefs = SecurePreferences
        val pauseTime = if (prefs.contains(PREF_KEY_PAUSE_PINLOCK_TIME)) {
            prefs.getLong(PREF_KEY_PAUSE_PINLOCK_TIME, -1L)
        } else {
            null
        }
        val now = System.currentTimeMillis()
        prefs.edit {
            remove(PREF_KEY_PAUSE_PINLOCK_TIME)
        }
        // Elapsed when no pause was recorded or the pause lasted longer than one minute
        return pauseTime == null || now - pauseTime > 60000
    }

    private fun ensureAppStartUpkeep() {
        if (!skipPinLockCheck()) {
            // Passes the inverse, so the flag is true only when the pause lasted one minute or
            // less.
            AuthManager.startPinTouchAuth(this, !pinLockTimeoutElapsed())
        }
        if (PrilavikOne.shouldRunStartUpkeep(this)) {
            // Inside this coroutine the usage ping, the download cleanup and the sync run in that
            // order. AppState.refresh and the push token refresh below do not wait for it.
            viewModel.scope.launch {
                HttpHelper.get("app/logusage", quietly = true)
                // getExternalFilesDir returns null when shared storage is unavailable, and list()
                // returns null on an I/O error; both cases skip deletion. Only direct entries are
                // deleted, and File.delete fails on a directory that is not empty.
                val downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                if (downloadsDir != null && downloadsDir.isDirectory) {
                    downloadsDir.list()?.forEach { fileName ->
                        File(downloadsDir, fileName).delete()
                    }
                }
                SyncManager.sync()
            }
            AppState.refresh()
            viewModel.scope.launch { PushNotificationUtils.refreshPushNotificationToken() }
        }
    }

    private fun handleError(error: OneError) {
        // The error's own message wins; otherwise the offline text or the generic text is used,
        // depending on the last known connectivity.
        val errorMessage = error.message ?: if (!online) {
            getString(R.string.internet_connect_bad)
        } else {
            getString(R.string.error_exit_dialog)
        }
        AppLogger.logDebug("Error handled: $error", tag = TAG)
        when {
            // 401 opens the credentials prompt. 511 clears the token and logs out, but on
            // NoAuthenticationRequired screens it shows nothing and doesn't call dismissMessage. A
            // server error wraps the message in a format string. A critical error finishes the
            // activity when OK is pressed.
            error.statusCode == 401 -> UpdateCredentialsRunnable(error).run()
            error.statusCode == 511 -> {
                if (this !is NoAuthenticationRequired) {
                    Token.clearStoredToken()
                    AuthManager.launchLogout(this)
                }
            }
            error.isServerError -> showErrorDialog(
                getString(R.string.error_msg_server_error, errorMessage),
                getString(R.string.error_msg_title),
                error.isCritical,
                error
            )
            else -> showErrorDialog(
                errorMessage,
                getString(R.string.error_msg_title),
                error.isCritical,
                error
            )
        }
    }

    private fun showErrorDialog(message: String, title: String?, finishOnDismiss: Boolean, error: OneError) {
        // Closes any spinner first so it does not stay in front of the dialog.
        dismissProgressDialog()
        AlertDialog.Builder(this)
            .apply {
                if (title != null) setTitle(title)
                setMessage(message)
                // Both the OK and the cancel path call dismissMessage, so the queue is told the
                // error was handled.
                setPositiveButton(getString(R.string.ok_text)) { dialog, _ ->
                    dialog.dismiss()
                    if (finishOnDismiss) {
                        finish()
                    }
                    MessageQueue.dismissMessage(error)
                }
                setOnCancelListener {
                    MessageQueue.dismissMessage(error)
                }
            }.create()
            .show()
    }

    private fun registerObservers() {
        MessageQueue.alertLiveData.observe(this, alertObserver)
        MessageQueue.toastLiveData.observe(this, toastObserver)
        MessageQueue.errorLiveData.observe(this, errorObserver)
        MessageQueue.intentLiveData.observe(this, intentObserver)
    }

    private fun unregisterObservers() {
        // Closes the alert last shown by alertObserver before the observers are detached.
        alertDialog?.dismiss()
        MessageQueue.alertLiveData.removeObserver(alertObserver)
        MessageQueue.toastLiveData.removeObserver(toastObserver)
        MessageQueue.errorLiveData.removeObserver(errorObserver)
        MessageQueue.intentLiveData.removeObserver(intentObserver)
    }

    private fun startNetworkMonitor() {
        // Binds and registers first, then reads connectivity directly through MerlinsBeard, so the
        // state is set now instead of waiting for a callback.
        merlin.bind()
        merlin.registerConnectable(this)
        merlin.registerDisconnectable(this)
        merlin.registerBindable(this)
        val merlinsBeard = MerlinsBeard.Builder().build(PrilavikOne.instance)
        setOnline(merlinsBeard.isConnected)
    }

    private fun stopNetworkMonitor() {
        // Only unbinds; the registered callbacks are not removed one by one.
        merlin.unbind()
    }

    /**
     * Whenever AuthManager's current callback is non-null, authentication is run with it as the
     * listener.
     */
    private val lockChangedObserver = Observer<((Boolean) -> Unit)?> { listener ->
        listener ?: return@Observer
        AuthManager.authenticate(this, listener)
    }

    /**
     * An inner class so it can reach viewModel and the activity's getString. The error can only be
     * set from inside.
     */
    private inner class UpdateCredentialsRunnable(error: OneError) : Runnable {

        var error = error
            private set

        @SuppressLint("InflateParams")
        override fun run() {
            val systemName = error.systemName
            val layoutInflater = LayoutInflater.from(this@BaseActivity)
            // Inflated with a null root because the dialog supplies the parent, hence the lint
            // suppression.
            val userCredentialView = layoutInflater.inflate(R.layout.update_credentials, null)
            val usernameText = userCredentialView.findViewById<EditText>(R.id.update_creds_username)
            val passwordText = userCredentialView.findViewById<EditText>(R.id.update_creds_password)

            val builder = AlertDialog.Builder(this@BaseActivity)
            builder.setView(userCredentialView)
            builder.setTitle(R.string.invalid_creds)
            builder.setMessage(
                getString(
                    R.string.no_creds_saved,
                    systemName
                )
            )
            // Not cancellable, so the user must press Cancel or OK, and both call dismissMessage.
            builder.setCancelable(false)
            builder.setNegativeButton(
                "Cancel"
            ) { dialog, _ ->
                dialog.cancel()
                MessageQueue.dismissMessage(this.error)
            }
            builder.setPositiveButton(
                "OK"
            ) { _, _ ->
                viewModel.scope.launch {
                    saveSystemCredentials(
                        this@BaseActivity,
                        usernameText.text.toString(),
                        passwordText.text.toString(),
                        systemName ?: ""
                    )
                }
                MessageQueue.dismissMessage(this.error)
            }

            val alertDialog = builder.create()

            // A failure to show the dialog is logged instead of crashing the error handling.
            try {
                alertDialog.show()
            } catch (e: Exception) {
                AppLogger.logError(e.message, e, TAG)
            }
        }
    }

    /**
     * A button is added only for each non-null button model, and it runs its action before calling
     * dismissMessage. A null cancel callback makes the alert non-cancellable.
     */
    private val alertObserver = Observer<AlertMessageModel?> {
        it ?: return@Observer
        AlertDialog.Builder(this@BaseActivity)
            .apply {
                if (it.title != null) setTitle(it.title)
                if (it.message != null) setMessage(it.message)
                if (it.positive != null) {
                    setPositiveButton(it.positive?.text) { _, _ ->
                        it.positive?.action?.invoke()
                        MessageQueue.dismissMessage(it)
                    }
                }
                if (it.negative != null) {
                    setNegativeButton(it.negative?.text) { _, _ ->
                        it.negative?.action?.invoke()
                        MessageQueue.dismissMessage(it)
                    }
                }
                if (it.neutral != null) {
                    setNeutralButton(it.neutral?.text) { _, _ ->
                        it.neutral?.action?.invoke()
                        MessageQueue.dismissMessage(it)
                    }
                }

                val cancel = it.cancel
                if (cancel == null) {
                    setCancelable(false)
                } else {
                    setOnCancelListener { _ -> it.cancel?.invoke(); MessageQueue.dismissMessage(it) }
                }

                it.customView?.let { customView ->
                    customView.parent?.let { parent -> (parent as ViewGroup).removeView(customView) }
                    setView(customView)
                }
            }.create()
            .apply {
                // An IllegalStateException from show is logged, and the dialog is still stored in
                // alertDialog.
                try {
                    show()
                } catch (e: IllegalStateException) {
                    AppLogger.logError("showing alert with custom view", e)
                }
            }
            .also { dialog ->
                alertDialog = dialog
            }
    }

    private val intentObserver = Observer<Intent?> {
        it ?: return@Observer
        val programTitle = logger.getLogTitle(this)
        // Appends the log title from logger to the text extra before the intent is sent.
        it.putExtra(Intent.EXTRA_TEXT, it.getStringExtra(Intent.EXTRA_TEXT) + "\n" + programTitle)
        // Starts the intent only when an activity can handle it; otherwise a toast is shown.
        // dismissIntent runs in both cases.
        if (it.resolveActivity(packageManager) != null) {
            startActivity(it)
        } else {
            Toast.makeText(this, R.string.toast_no_app_for_email, Toast.LENGTH_SHORT)
                .show()
        }
        MessageQueue.dismissIntent(it)
    }

    private val toastObserver = Observer<ToastMessageModel?> {
        it ?: return@Observer
        // Shows the toast and then removes it from the queue.
        showToast(it.text)
        MessageQueue.dismissMessage(it)
    }

    private val errorObserver = Observer<OneError?> {
        it ?: return@Observer
        // Every non-null error is routed through handleError.
        handleError(it)
    }

    /**
     * Supplies the user id that onResume checks when the token is empty.
     */
    private val userIdHandler: TokenStore by instance()

    companion object {
        private val TAG = "BaseActivity"
        // Key for the pause time written by savePinLockTime and consumed by pinLockTimeoutElapsed.
        private const val PREF_KEY_PAUSE_PINLOCK_TIME = "com.prilavik.one.PREF_KEY_PAUSE_PINLOCK_TIME"
        private var appCenterStarted = false
    }

    /**
     * A marker interface. An activity that implements it gets no screen-off receiver, no
     * ensureAuthenticated call in onResume and no logout on 511.
     */
    interface NoAuthenticationRequired
}
