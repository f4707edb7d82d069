/*
 * Runs sign-in as a chain of fragments in one container. At start it shows either the full sign-in
 * fragment or the PIN/fingerprint unlock fragment. Each fragment reports back through
 * fragmentResult, which picks the next step: refreshing start-up data, terms, PIN registration and
 * confirmation, the fingerprint opt-in, then AuthManager.completeFullAuth. A failed step usually
 * ends in logout and finish. The fingerprint permission request returns through
 * onRequestPermissionsResult, and the stored PIN and fingerprint keys in SecurePreferences decide
 * which steps are skipped.
 */
package com.prilavik.one.auth.view.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.prilavik.one.auth.token.refreshStartupData
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.utils.SecurePreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import com.prilavik.one.mytemobile.R

class AuthenticateActivity : BaseActivity(), BaseActivity.NoAuthenticationRequired, FragmentResultListener {

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to recognise the fingerprint
         * permission answer.
         */
        private const val REQ_FINGERPRINT = 8898
    }

    /**
     * Both scopes share this job, so cancelling it in onDestroy stops coroutines from either
     * scope. As a SupervisorJob, one failing child does not cancel its siblings.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val bgScope = CoroutineScope(Dispatchers.Default + job)
    /**
     * Lazy, so resources and theme are read on first use in onCreate rather than while the
     * activity is being constructed.
     */
    private val backgroundDrawable: Drawable? by lazy {
        VectorDrawableCompat.create(
            resources,
            R.drawable.ic_backgroundsplashscreen,
            theme
        )
    }


    /**
     * Replaces the exit transition so the screen slides down on every finish, including the logout
     * paths.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.activity_no_animation,
            R.anim.activity_slide_out_to_bottom
        )
    }

    override fun onBackPressed() {
        val loginPrompt =
            supportFragmentManager.fragments.lastOrNull() as? LoginPrompt
        // A valid login prompt on top absorbs back by going back inside it. While
        // PinTouchAuthenticateFragment is present, back does nothing.
        if (loginPrompt?.isValid == true) {
            loginPrompt.goBack()
        } else if (supportFragmentManager.fragments.firstOrNull { it is PinTouchAuthenticateFragment } == null) {
            super.onBackPressed()
            // Leave the flow once the back stack is empty or the fingerprint step is showing
            if (supportFragmentManager.backStackEntryCount == 0 || supportFragmentManager.fragments.firstOrNull { it is FingerprintRegistrationFragment } != null) {
                AuthManager.launchLogout(this)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the presence of the extra counts; its value is never read.
        val enablePinTouchAuth =
            intent.hasExtra("com.prilavik.one.EXTRA_PIN_TOUCH_AUTH")
        // True when PIN unlock was asked for and PIN lock is on but no PIN is stored, so there is
        // nothing to unlock with.
        val forcePinRegistration = enablePinTouchAuth && AppState.getPinLockEnabled().value == true && !SecurePreferences.contains(
            "com.prilavik.one.PREF_KEY_PIN"
        )
        // Worked cases: no extra gives true (full sign-in); extra with a stored PIN gives false
        // (PIN/touch unlock); extra with PIN lock on and no PIN gives true.
        val enableAzureAuth = !(enablePinTouchAuth && !forcePinRegistration)

        setContentView(R.layout.activity_authenticate)
        window.setBackgroundDrawable(backgroundDrawable)

        // After recreation the FragmentManager restores the current fragment itself, so adding
        // here again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container,
                    if (enableAzureAuth) AuthenticateFragment.newInstance(true) else PinTouchAuthenticateFragment()
                )
                .commit()
        }

        // The false argument limits these callbacks to fragments of this manager, not their child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(
                    fm: FragmentManager,
                    f: androidx.fragment.app.Fragment,
                    context: Context
                ) {
                    super.onFragmentAttached(fm, f, context)
                    f.onHiddenChanged(true)
                }

                override fun onFragmentDetached(
                    fm: FragmentManager,
                    f: androidx.fragment.app.Fragment
                ) {
                    super.onFragmentDetached(fm, f)
                    f.onHiddenChanged(false)
                    // Unregisters on the first detach, so only fragments attached before then get
                    // the onHiddenChanged(false) call.
                    this@AuthenticateActivity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(
                        this
                    )
                }
            }, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the refresh coroutine if the activity dies mid-flow, so it never touches
        // fragments of a destroyed activity.
        job.cancel()
    }

    /**
     * Only the key's presence counts as a registered PIN; the stored value is not checked.
     */
    private fun isPinRegistered(): Boolean =
        SecurePreferences.contains("com.prilavik.one.PREF_KEY_PIN")

    /**
     * Offers fingerprint setup only when PIN lock is on, hardware exists, a finger is enrolled and
     * no fingerprint choice is stored yet. Otherwise it completes sign-in at once.
     */
    private fun requestFingerprintPermission() {
        if (AppState.getPinLockEnabled().value == true) {
            val fingerprintManager = FingerprintManagerCompat.from(this)
            if (fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected && !SecurePreferences.contains(
                    "com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED"
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.USE_FINGERPRINT),
                    REQ_FINGERPRINT
                )
                // Returning here leaves completion to onRequestPermissionsResult.
                return
            }
        }
        AuthManager.completeFullAuth(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQ_FINGERPRINT) {
            // An empty result array is handled like a denial, so sign-in completes without the
            // fingerprint step.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replaces the fragment without a back stack entry, so back cannot return to the
                // previous step.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.activity_slide_in_from_right,
                        R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                    )
                    .replace(R.id.fragment_container, FingerprintRegistrationFragment())
                    .commit()
            } else {
                AuthManager.completeFullAuth(this)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Added to the back stack, so back returns to the previous fragment instead of hitting the
     * empty-stack logout in onBackPressed.
     */
    private fun showPinRegistrationFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.activity_slide_in_from_right,
                R.anim.activity_slide_out_to_left,
                R.anim.activity_slide_in_from_left,
                R.anim.activity_slide_out_to_right
            )
            .replace(
                R.id.fragment_container,
                PinRegistrationFragment()
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * No back stack entry, so back from terms finds an empty stack and logs out; allowCancel is
     * passed to the fragment unchanged.
     */
    private fun showTermsFragment(allowCancel: Boolean = true) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.activity_slide_in_from_right,
                R.anim.activity_slide_out_to_left,
                R.anim.activity_slide_in_from_left,
                R.anim.activity_slide_out_to_right
            )
            .replace(
                R.id.fragment_container, TermsFragment.newInstance(allowCancel)
            ).commit()
    }

    /**
     * Dispatches on the reporting fragment's type. result means success, and param is read only
     * for TermsFragment.
     */
    override fun fragmentResult(fragment: Fragment, result: Boolean, param: Int) {
        // A false result adds "un", giving for example "TermsFragment finished unsuccessfully".
        AppLogger.logDebug("${fragment::class.java.simpleName} finished ${if (result) "" else "un"}successfully")
        when (fragment) {
            is AuthenticateFragment -> if (result) {
                // Runs on the main scope so the fragment transactions below happen on the main
                // thread. If the refresh returns false, the flow finishes and logs out.
                scope.launch {
                    if (refreshStartupData(false)) {
                        // AppState posts the start-up values to the main thread: let them land before reading them
                        yield()
                        // Checks run in this order: terms first, then PIN registration, then
                        // completion. After terms, the PIN check is repeated in the TermsFragment
                        // branch.
                        when {
                            AppState.getTermsRequired().value == true -> showTermsFragment()
                            AppState.getPinLockEnabled().value == true && !isPinRegistered() -> showPinRegistrationFragment()
                            else -> AuthManager.completeFullAuth(this@AuthenticateActivity)
                        }
                    } else {
                        finish()
                        AuthManager.launchLogout(this@AuthenticateActivity)
                    }
                }
            } else {
                finish()
                AuthManager.launchLogout(this)
            }
            is TermsFragment -> if (result) {
                // Only param 1 can lead to PIN registration; any other value goes straight to
                // completion even when no PIN is stored.
                if (param == 1 && AppState.getPinLockEnabled().value == true && !isPinRegistered()) {
                    showPinRegistrationFragment()
                } else {
                    AuthManager.completeFullAuth(this)
                }
            } else {
                finish()
                AuthManager.launchLogout(this)
            }
            is PinRegistrationFragment -> {
                // The registration result is ignored. Confirmation is pushed onto the back stack,
                // so back returns to registration.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.activity_slide_in_from_right,
                        R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                    )
                    .replace(
                        R.id.fragment_container,
                        PinConfirmationFragment()
                    )
                    .addToBackStack(null)
                    .commit()
            }
            is PinTouchAuthenticateFragment -> if (result) {
                // Terms here get allowCancel false, unlike the call after full sign-in.
                if (AppState.getTermsRequired().value == true) {
                    showTermsFragment(false)
                } else {
                    requestFingerprintPermission()
                }
            } else {
                // On a failed unlock, the stored PIN and fingerprint flag are wiped and the full
                // sign-in fragment takes over. A later PIN/touch start then shows PIN registration
                // again when PIN lock is on.
                AuthManager.startPinTouchAuth(this)

                SecurePreferences.edit()
                    .remove("com.prilavik.one.PREF_KEY_PIN")
                    .remove("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED")
                    .apply()
                // Only enter and exit animations are given, since this transaction is not added to
                // the back stack and is never popped.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                    )
                    .replace(R.id.fragment_container, AuthenticateFragment.newInstance(true))
                    .commit()
            }
            is PinConfirmationFragment -> requestFingerprintPermission()
            is FingerprintRegistrationFragment -> {
                // Stores the answer even when it is false. Because requestFingerprintPermission
                // checks only that the key exists, a declined user is not asked again.
                SecurePreferences.edit()
                    .putBoolean("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED", result).apply()
                AuthManager.completeFullAuth(this)
            }
        }
    }
}
