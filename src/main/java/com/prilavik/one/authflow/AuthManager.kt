/*
 * Coordinates reauthentication and logout from a singleton. authenticate stores a per-context
 * callback and opens AuthenticateActivity, or logs out when a non-tenant program has no token.
 * completeFullAuth then reports success to every stored callback, and launchLogout reports
 * failure, wipes the user id and sends the user to LoginActivity. The pinAuthDone flag decides
 * whether startPinTouchAuth prompts; finishing auth sets it, and backgrounding resets it. The
 * pending queue is exposed as LiveData whose value is the queue's head.
 */
package com.prilavik.one.authflow

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.view.ui.AuthenticateActivity
import com.prilavik.one.common.TokenStore
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.AppUsageReporting
import com.prilavik.one.common.usage.PushNotificationUtils
import com.prilavik.one.common.usage.UserIdStore
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.ProgramRepository
import com.prilavik.one.utils.SecurePreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.android.closestDI
import org.kodein.di.instance
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.WeakHashMap

// Helper class for handling user reauthentication
object AuthManager {
    /**
     * Weak keys let a destroyed context's callbacks be collected. LinkedHashSet stores a repeated
     * callback instance once and calls callbacks in registration order.
     */
    private val contextCallbacks = WeakHashMap<Context, MutableSet<(isSuccessful: Boolean) -> Unit>>()
    private val pendingCallbacks = MutableLiveData<LinkedList<((isSuccessful: Boolean) -> Unit)>>()
    private val currentCallback = MediatorLiveData<(isSuccessful: Boolean) -> Unit>()

    init {
        currentCallback.addSource(pendingCallbacks) {
            // peek on an empty queue gives null, so observers then see no current callback.
            currentCallback.value = it?.peek()
        }

        // Subscribe to ensure user will be prompted with login
        PrilavikOne.addBackgroundListener {
            pinAuthDone = false
        }
    }

    @Synchronized
    private fun getPendingQueue(): LinkedList<((isSuccessful: Boolean) -> Unit)> {
        // Creates the queue lazily on first use and publishes it through setValue, which LiveData
        // requires on the main thread.
        return pendingCallbacks.value ?: LinkedList<((isSuccessful: Boolean) -> Unit)>().also { pendingCallbacks.value = it }
    }

    private fun notifyAuthChanged(isSuccessful: Boolean) {
        contextCallbacks.values.forEach { callbacks ->
            callbacks.forEach {
                it.invoke(isSuccessful)
            }
        }
    }

    private fun addCallback(context: Context, callback: ((isSuccessful: Boolean) -> Unit)?) {
        if (!contextCallbacks.containsKey(context)) {
            contextCallbacks[context] = LinkedHashSet()
        }

        if (callback != null) {
            // A callback is registered even when no other callback exists for this context yet,
            // because the set was created just above.
            contextCallbacks[context]?.add(callback)

            // Remove the callback if it has not been run already.
            // For activities already in the auth pipeline we don't need to reprompt.
            getPendingQueue().let {
                if (it.isNotEmpty()) {
                    it.remove(callback)
                    // Reassigning the same list fires the source observer, so currentCallback is
                    // recomputed to the new head.
                    pendingCallbacks.value = it
                }
            }
        }
    }

    fun authenticate(context: Context, callback: ((isSuccessful: Boolean) -> Unit)? = null) {
        addCallback(context, callback)

        val di by closestDI(context)
        val userIdHandler: TokenStore by di.instance()
        val programCodeService: ProgramRepository by di.instance()

        val programDetails = programCodeService.currentProgram

        // If the program isn't a tenant program (or its details are unknown) and the user has no id,
        //  force a logout; otherwise reauthenticate.
        if (programDetails?.briribexONETenant == null || !programDetails.briribexONETenant) {
            // Without a tenant program and without a token, the user is logged out. A non-Activity
            // context becomes null here, so the logout shows no progress dialog.
            if (userIdHandler.token.isNullOrBlank()) {
                launchLogout(context as? Activity)
                return
            }
        }

        // Inside AuthenticateActivity itself, the call only registers the callback and launches
        // nothing.
        if (context !is AuthenticateActivity) {
            val intent = Intent(context, AuthenticateActivity::class.java)
            // REORDER_TO_FRONT brings an existing AuthenticateActivity forward instead of stacking
            // a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            val ctxtIsActivity = context is Activity

            if (!ctxtIsActivity) {
                // Android requires NEW_TASK when an activity is started from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)

            if (ctxtIsActivity) {
                (context as Activity).overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_no_animation)
            }
        }
    }

    fun getCurrentCallback(): LiveData<((isSuccessful: Boolean) -> Unit)> {
        return currentCallback
    }

    fun startPinTouchAuth(context: BaseActivity, forceAuthTrigger: Boolean = false) {
        // Forcing marks pin auth as done, so the check below skips the prompt.
        if (forceAuthTrigger) {
            pinAuthDone = true
        }

        // A null pin-lock value counts as disabled.
        if (!pinAuthDone && AppState.getPinLockEnabled().value == true) {
            AppLogger.logError("Starting pin/touch authentication. (Context is ${context.javaClass.simpleName})")

            val intent = Intent(context, AuthenticateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            // This extra sets this launch apart from the one in authenticate, which passes no
            // extras.
            intent.putExtra("com.prilavik.one.EXTRA_PIN_TOUCH_AUTH", true)

            context.startActivity(intent)
            context.overridePendingTransition(android.R.anim.fade_in, R.anim.activity_no_animation)
        }
    }

    /**
     * The screen of [context] went off: the next startPinTouchAuth prompts again.
     */
    fun notifyAuthChanged(context: BaseActivity) {
        pinAuthDone = false
    }

    fun completeFullAuth(context: AuthenticateActivity) {
        // Callbacks must be invoked before the clear below, or they would be dropped without a
        // result.
        notifyAuthChanged(true)

        contextCallbacks.clear()
        pinAuthDone = true

        SecurePreferences.edit().putBoolean("com.prilavik.one.PREF_KEY_FULL_AUTH_HAPPENED", true).apply()

        context.finish()
    }

    fun hasFullAuthHappened(): Boolean {
        // If the key was never written, the default is true exactly when push permission need not
        // be asked.
        return SecurePreferences.getBoolean("com.prilavik.one.PREF_KEY_FULL_AUTH_HAPPENED", !PushNotificationUtils.shouldAskPushPermission())
    }

    fun launchLogout(context: Activity? = null): Job {
        // Runs on Main because it shows a dialog and starts activities.
        return GlobalScope.launch(Dispatchers.Main) {
            // The time in app is reported before the wipe below clears the token it needs.
            AppUsageReporting.stopAllTimersAndReport().join()

            var dialog: ProgressDialog? = null

            if (context != null) {
                dialog = ProgressDialog(context).apply {
                    setCancelable(false)
                    setMessage(context.getString(R.string.logout_clear_data_progress))
                    show()
                }
            }

            PrilavikOne.loadProgramDetails()
            // The signed-in user's id goes too: with it kept, the login form would start the web sign-in again at once
            UserIdStore.token = null

            // The dialog is dismissed only while its activity is still alive.
            if (context != null && !context.isFinishing && !context.isDestroyed) {
                dialog?.dismiss()
            }

            // Falls back to the passed context when no callbacks are registered. Otherwise it ends
            // as the last key iterated, in WeakHashMap's unspecified order.
            var lastContext: Context? = context
            notifyAuthChanged(false)

            contextCallbacks.keys.forEach { key ->
                lastContext = key
                (lastContext as? BaseActivity)?.dismissProgressDialog()
            }

            contextCallbacks.clear()

            if (lastContext != null && lastContext !is LoginActivity) {
                val intent = Intent(lastContext, LoginActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK replaces the whole back stack with LoginActivity,
                    // so Back cannot return to authenticated screens.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                lastContext!!.startActivity(intent)
            }
        }
    }

    /**
     * Starts false, so the first startPinTouchAuth with pin lock enabled prompts.
     */
    private var pinAuthDone: Boolean = false
}
