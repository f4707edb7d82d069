/*
 * Runs the returning-user unlock screen on top of the PIN logic of PinConfirmationFragment. It
 * adds fingerprint unlock through FingerprintAuthHelper when the device has enrolled fingerprints
 * and a stored preference enables it. The helper is built in onViewCreated, saved and restored
 * with the fragment, stopped on pause and destroyed with the fragment. Its callbacks either report
 * success to the activity as a FragmentResultListener or update a lock-out countdown that blocks
 * new scans. Sign-out finishes the activity after logout, while forgot-PIN and repeated wrong PINs
 * report a false result instead.
 */
package com.prilavik.one.auth.view.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pro100svitlo.fingerprintAuthHelper.FahListener
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.showToast
import android.widget.ImageView
import android.widget.TextView
import com.prilavik.one.views.ScreenHeader
import kotlinx.coroutines.launch

/**
 * Fragment displayed when prompting user for PIN authentication.
 */
class PinTouchAuthenticateFragment : PinConfirmationFragment(), FahListener {
    /**
     * Formats given time as a string for minutes,
     * e.g. "2" in a 2 minute, 32 second time period.
     */
    private fun formatMinutes(timeFromNow: Long) =
            ((timeFromNow / 1000) / 60).toInt().toString()

    /** Formats given time as a string for current remaining time. */
    private fun formatLockTime(timeFromNow: Long) =
            "${formatMinutes(timeFromNow)}:${formatSeconds(timeFromNow)}"

    /**
     * Formats given time as a two-digit string for seconds,
     * e.g. "32" in a 2 minute, 32 second time period.
     */
    private fun formatSeconds(timeFromNow: Long): String {
        val secondsForDisplay = ((timeFromNow / 1000) % 60).toInt()
        // Single-digit seconds are padded: 65,000 ms gives 65 % 60 = 5, shown as "05", so
        // formatLockTime yields "1:05" rather than "1:5".
        val correctiveZero = if (secondsForDisplay < 10) "0" else ""
        val secondsAsString = secondsForDisplay.toString()
        return "$correctiveZero$secondsAsString"
    }

    // The views of fragment_pin_touch_authenticate, looked up by id.
    private val touch_locked_text get() = requireView().findViewById<TextView>(R.id.touch_locked_text)
    /**
     * Each getter looks its view up again through requireView on every access, so it throws while
     * no view exists.
     */
    private val touch_icon get() = requireView().findViewById<ImageView>(R.id.touch_icon)
    private val profile_image get() = requireView().findViewById<ImageView>(R.id.profile_image)
    private val welcome_text get() = requireView().findViewById<TextView>(R.id.welcome_text)
    private val forgot_pin get() = requireView().findViewById<View>(R.id.forgot_pin)
    private val toolbar get() = requireView().findViewById<ScreenHeader>(R.id.toolbar)

    /**
     * Stays null when the hardware, enrolment or preference check in onViewCreated fails, and
     * every use goes through a null check.
     */
    private var fingerprintHelper: FingerprintAuthHelper? = null
    /**
     * Built on the first scan, then reused by later scans.
     */
    private var fingerprintDialog: AlertDialog? = null
    /**
     * Written only by onFingerprintListening from the remaining lock time, and while true
     * startFingerprintScan does nothing.
     */
    private var isLockedOut = false

    private fun startFingerprintScan(fingerprintHelper: FingerprintAuthHelper) {
        // User cannot use finger: time locked
        if (isLockedOut) {
            return
        }
        // Start fingerprint scanner and alert user
        try {
            fingerprintHelper.startListening()
        } catch (e: SecurityException) {
            AppLogger.logInfo("Unable to use fingerprint authentication.", e)

            // Ignore trying to set up fingerprint if there was a security exception.
            activity?.showToast(R.string.fingerprint_error)
            return
        }
        // The keyboard is hidden only after listening has started, so a SecurityException leaves
        // it as it was.
        setKeyboardShown(false)
        // AlertDialog.show returns Unit, so the elvis branch runs only while no dialog exists yet;
        // that first call builds, shows and stores it.
        fingerprintDialog?.show() ?: activity?.let { activity ->
            fingerprintDialog = AlertDialog.Builder(activity).apply {
                setView(R.layout.fingerprint_dialog)
                setNegativeButton(R.string.cancel_text) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog is not cancelable, so this button is the user's only way out, and
                    // it also stops the scanner and restores the keyboard.
                    fingerprintHelper.stopListening()
                    setKeyboardShown(true)
                }
                setCancelable(false)
            }.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        fingerprintHelper?.onDestroy()
        fingerprintDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the scanner and hides the dialog, and a later scan reshows the stored
        // dialog rather than building a new one.
        fingerprintHelper?.stopListening()
        fingerprintDialog?.dismiss()
    }

    override fun onFingerprintStatus(result: Boolean, errorCode: Int, message: CharSequence?) {
        // On success the dialog closes and the activity receives this fragment as the result.
        if (result) {
            fingerprintDialog?.dismiss()

            (activity as FragmentResultListener?)
                    ?.fragmentResult(this)
        } else {
            // Among failures only code 207 closes the dialog, and any other error leaves it
            // showing.
            if (errorCode == 207) {
                fingerprintDialog?.dismiss()
            }
        }
    }

    override fun onFingerprintListening(locked: Boolean, millisFromNow: Long) {
        // Lock-out comes from the remaining time alone, and the locked flag is not read. For
        // example, 152,000 ms shows "2:32" and tints the icon, while zero hides the text and
        // clears the tint.
        isLockedOut = millisFromNow > 0

        touch_locked_text.apply {
            if (isLockedOut) {
                visibility = View.VISIBLE
                text = formatLockTime(millisFromNow)
            } else {
                visibility = View.GONE
            }
        }

        touch_icon.apply {
            if (isLockedOut) {
                setColorFilter(0xFFCC0000.toInt(), PorterDuff.Mode.SRC_ATOP)
            } else {
                clearColorFilter()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The helper writes into the same bundle and reads it back in onViewStateRestored.
        fingerprintHelper?.onSaveInstanceState(outState)
    }

    override val layoutId: Int = R.layout.fragment_pin_touch_authenticate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        // The helper is built only when hardware is detected, a fingerprint is enrolled and the
        // preference, which defaults to false, is set.
        fingerprintHelper = FingerprintManagerCompat.from(activity).let {
            if (it.isHardwareDetected && it.hasEnrolledFingerprints() &&
                SecurePreferences.getBoolean("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED", false)
            ) {
                FingerprintAuthHelper.Builder(activity, this).build()
            } else null
        }

        profile_image.apply {
            UserData.bindImageView(this)
        }

        toolbar.apply {
            setContextAction(
                    VectorDrawableCompat.create(this@PinTouchAuthenticateFragment.resources, R.drawable.sign_out, activity.theme)
            ) {
                MessageQueue.showAlertRes(
                        R.string.pintouch_auth_sighout_title,
                        action1TitleResId = R.string.yes_text,
                        action1 = {
                            launch {
                                // join makes logout finish before the activity does.
                                AuthManager.launchLogout(activity).join()
                                activity.finish()
                            }
                        },
                        action2TitleResId = R.string.cancel_text
                )
            }
        }
        welcome_text.apply {
            text = getString(R.string.pin_touch_welcome_back, UserData.firstName)
        }
        // The helper's own checks, including canListenByUser, gate both the icon and the scan; if
        // any fails, the icon keeps its layout visibility and no scan starts.
        fingerprintHelper?.let { fingerprintHelper ->
            if (fingerprintHelper.isHardwareEnable && fingerprintHelper.isFingerprintEnrolled &&
                    fingerprintHelper.canListenByUser()
            ) {
                touch_icon.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        startFingerprintScan(fingerprintHelper)
                    }
                }

                // The first scan is posted 200 ms after view creation, and tapping the icon starts
                // another scan at any later time.
                view.postDelayed({
                    startFingerprintScan(fingerprintHelper)
                }, 200)
            }
        }
        // Forgot PIN reports a false result without any PIN check.
        forgot_pin.setOnClickListener {
            (activity as FragmentResultListener?)
                    ?.fragmentResult(this, false)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // onRestoreInstanceState gets the bundle that onSaveInstanceState wrote, and only when one exists.
        if (savedInstanceState != null) {
            // fingerprintHelper is already set here, because onViewCreated runs before
            // onViewStateRestored.
            fingerprintHelper?.onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onPinConfirmFailed() {
        // Gives the same false result as forgot PIN, preceded by a toast.
        activity?.showToast("Entered incorrect pin too often. Please re-authenticate.")

        (activity as FragmentResultListener?)?.fragmentResult(this, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
