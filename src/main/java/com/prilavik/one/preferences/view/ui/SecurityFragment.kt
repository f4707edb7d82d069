/*
 * Shows security settings: a hints switch fed from the view model, a fingerprint switch kept in
 * preferences, and a button that opens the password change screen. The binding receives a
 * ClickHandler, so taps in the layout call back into this fragment. The fingerprint flag is read
 * and written under one key in the unencrypted view of SecurePreferences, defaulting to false.
 */
package com.prilavik.one.preferences.view.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.activities.ChangePasswordActivity
import com.prilavik.one.binding.SecurityBinding
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel
import com.prilavik.one.utils.SecurePreferences

class SecurityFragment : BaseFragment() {
    private lateinit var binding: SecurityBinding
    private lateinit var viewModel: PreferencesViewModel

    /**
     * apply updates the value in memory at once and writes to disk in the background.
     */
    private fun saveFingerprintEnabled(fingerprintEnabled: Boolean) {
        val sp = SecurePreferences.getUnencryptedView()
        sp.edit().putBoolean("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED", fingerprintEnabled).apply()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity as BaseActivity
        viewModel = ViewModelProvider(activity).get(PreferencesViewModel::class.java)
        binding.setListener(ClickHandler())
        binding.setSwitchChecked(viewModel.showHints)
        // The fingerprint button is enabled only with pin lock on, hardware present and a
        // fingerprint enrolled. For example, pin lock on with hardware but nothing enrolled gives
        // false. A null pin lock value counts as off.
        val buttonEnabled = if (AppState.getPinLockEnabled().value == true) {
            val fingerprintManagerCompat = FingerprintManagerCompat.from(activity)
            fingerprintManagerCompat.isHardwareDetected && fingerprintManagerCompat.hasEnrolledFingerprints()
        } else {
            false
        }
        binding.setButtonEnabled(buttonEnabled)
        requireView().findViewById<Switch>(R.id.toggle_fingerprint).isChecked =
            SecurePreferences.getUnencryptedView().getBoolean("com.prilavik.one.PREF_KEY_FINGERPRINT_ENABLED", false)

        val rightIcon = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_submit)
        // A null drawable is skipped here and leaves the button without an end icon.
        rightIcon?.run {
            val size = ImageUtils.dpToPx(19)
            setIntrinsicSize(size, size)
        }

        val buttonChangePassword = requireView().findViewById<Button>(R.id.change_password)
        // The relative variant puts the icon on the end side, which is the left in right-to-left
        // layouts.
        buttonChangePassword.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightIcon, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SecurityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ClickHandler {
        fun onChangePasswordClick(@Suppress("UNUSED_PARAMETER") view: View) {
            startActivity(Intent(activity, ChangePasswordActivity::class.java))
        }

        fun onFingerprintToggle(view: View) {
            // Views other than a Switch are ignored and nothing is saved.
            when (view) {
                is Switch -> saveFingerprintEnabled(view.isChecked)
            }
        }
    }
}
