/*
 * Builds the settings screen as a fragment whose data-binding layout calls methods on an inner
 * listener object. Each button either opens another fragment in the activity's container, opens a
 * link, email or system screen, uploads logs, or asks for confirmation before deleting local data
 * or logging out. onCreateView must run first to create the binding and attach the listener.
 * onActivityCreated then fetches the view model, styles the buttons, binds the accounts count and
 * header flag, and asks the view model to refresh. Listener methods that touch viewModel rely on
 * that field being assigned before any click arrives.
 */
package com.prilavik.one.preferences.view.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.mytemobile.R
import com.prilavik.one.R as OneR
import com.prilavik.one.PrilavikOne
import com.prilavik.one.activities.LogActivity
import com.prilavik.one.audio.services.AppResourceResolver
import com.prilavik.one.authflow.AuthManager
import com.prilavik.one.auth.token.Token
import com.prilavik.one.binding.PreferencesBaseBinding
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.common.LogSource
import com.prilavik.one.common.Logger
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.http.openUri
import com.prilavik.one.imagetools.DefaultImageDrawable
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel
import com.prilavik.one.storage.ActionDal
import com.prilavik.one.storage.ApplicationDataDal
import com.prilavik.one.storage.ImageDal
import com.prilavik.one.utils.SecurePreferences
import com.prilavik.one.utils.showToast
import de.psdev.licensesdialog.LicensesDialog
import java.util.Calendar
import kotlinx.coroutines.launch
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI
import org.kodein.di.instance

/** Fragment for showing the settings screen. It lets the user log out and send log files. */
class PreferencesFragment : BaseFragment(), DIAware {
    override val di by closestDI()
    private val logger: Logger by instance()
    /**
     * Counts the taps left on the version label before LogActivity opens: starting at 2, taps take
     * it to 1 and then 0, and the third tap opens the activity and resets the count to 2.
     */
    private var clickCount = 2

    /**
     * Assigned in onCreateView and read in onActivityCreated, so that order must hold.
     */
    private lateinit var binding: PreferencesBaseBinding
    /**
     * Assigned only in onActivityCreated; every listener method except the two dialog, settings,
     * licenses and link handlers reads it.
     */
    private lateinit var viewModel: PreferencesViewModel

    /**
     * One instance is given to the binding as its listener, and the layout calls these methods
     * with the clicked View.
     */
    inner class ClickListeners {
        /**
         * Only sets the view model's loggingIn flag to true; nothing in this fragment reads it
         * back.
         */
        fun onSettingsChanged(view: View) {
            viewModel.loggingIn.value = true
        }

        fun onManageAccountsClicked(view: View) {
            val context = view.context
            // The callback copies the dialog's busy state into viewModel.busy so bound views can
            // reflect it.
            viewModel.helper.showChangeIconDialog(context, true) { busy ->
                viewModel.busy.value = busy
            }
        }

        /**
         * The upload runs in the view model's mainScope with the activity captured at click time.
         * Only the two listed error results show a toast; any other result is silent.
         */
        fun onSendLogsClicked(view: View) {
            activity?.let {
                viewModel.mainScope.launch {
                    val uploadResult = logger.uploadLogs(it)
                    val message = when (uploadResult) {
                        LogSource.UploadResult.NO_APP_INSTALLED_ERROR -> R.string.toast_no_app_for_email
                        LogSource.UploadResult.IO_ERROR -> R.string.log_file_io_error
                        else -> null
                    }
                    message?.let { msg -> Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
                }
            }
        }

        fun onPrivacyPolicyClicked(view: View) {
            // Nothing happens if the fragment has no activity or the link resource is blank.
            activity?.let { context ->
                getString(R.string.privacy_link).takeIf { it.isNotBlank() }?.let { link ->
                    openUri(context, Uri.parse(link))
                }
            }
        }

        fun onTermsClicked(view: View) {
            activity?.let { context ->
                getString(R.string.tos_link).takeIf { it.isNotBlank() }?.let { link ->
                    openUri(context, Uri.parse(link))
                }
            }
        }

        /**
         * Replaces the container's content and adds the change to the back stack, so Back returns
         * here. The four animations are enter, exit, pop-enter and pop-exit.
         */
        fun onAccountsClicked(view: View) {
            activity?.apply {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.activity_slide_in_from_right,
                        R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                    )
                    .replace(R.id.preferences_activity_container, BackendSystemsFragment())
                    .addToBackStack(null)
                    .commit()
            }
        }

        /**
         * Same transaction as onAccountsClicked, but it shows SecurityFragment.
         */
        fun onSecurityClicked(view: View) {
            activity?.apply {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.activity_slide_in_from_right,
                        R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                    )
                    .replace(R.id.preferences_activity_container, SecurityFragment())
                    .addToBackStack(null)
                    .commit()
            }
        }

        fun onAppSettingsClicked(view: View) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Builds a package: URI from LayoutDimens.cachedApp, which opens the system details
            // screen for that package.
            intent.data = Uri.fromParts("package", LayoutDimens.cachedApp, null)
            startActivity(intent)
        }

        fun onContactSupportClicked(view: View) {
            activity?.let {
                val email = Intent(Intent.ACTION_VIEW).apply {
                    // The recipient comes from supportInfo's current value, and the subject is
                    // formatted with the app name resource.
                    data = Uri.parse("mailto:?to=${viewModel.supportInfo.value}&subject=${getString(R.string.support_request_subject, getString(AppResourceResolver.getAppNameResId()))}")
                }
                when {
                    // If no app can handle the mailto intent, a toast is shown instead of calling
                    // startActivity.
                    email.resolveActivity(it.packageManager) != null -> startActivity(email)
                    else -> it.showToast(R.string.toast_no_app_for_email)
                }
            }
        }

        fun onLicensesClicked(view: View) {
            this@PreferencesFragment.context?.let {
                // Notices are read from the raw notices resource and shown with full text,
                // including the dialog library's own license.
                LicensesDialog.Builder(it).apply {
                    setNotices(R.raw.notices)
                    setShowFullLicenseText(true)
                    setTitle(R.string.licenses)
                    setIncludeOwnLicense(true)
                }.build().show()
            }
        }

        fun onDeleteDataClicked(view: View) {
            showDeleteDialog()
        }

        fun onLogoutClicked(view: View) {
            showLogoutDialog()
        }
    }

    /**
     * Shows a multi-choice list of local data to clear. The labels themselves pick the action,
     * compared case-insensitively.
     */
    private fun showDeleteDialog() {
        context?.apply {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Table Items to Delete")
            val tables = arrayOf("Application Data", "Images", "Tokens", "Refresh Time")
            // Index-aligned with tables. The choice listener writes the new state at index which,
            // and the Delete handler reads this array.
            val checkedItems = booleanArrayOf(false, false, false, false)

            builder.setMultiChoiceItems(tables, checkedItems) { _, which, isChecked -> checkedItems[which] = isChecked }

            builder.setPositiveButton("Delete") { dialog, _ ->

                for (i in checkedItems.indices) {
                    if (checkedItems[i]) {
                        // Each selected item has its own try, so one failure is logged and the
                        // remaining items still run.
                        try {
                            when {
                                tables[i].equals("Tokens", true) -> Token.logout()

                                tables[i].equals("Refresh Time", true) -> {
                                    val cal = Calendar.getInstance().also {
                                        // Moves the time back two hours, for example 10:15 to
                                        // 8:15. Calendar is lenient, so 1:00 AM rolls back to
                                        // 11:00 PM the day before.
                                        it.set(Calendar.HOUR, it.get(Calendar.HOUR) - 2)
                                    }

                                    // Stores that past time in milliseconds under the key
                                    // RefreshTime.
                                    SecurePreferences.edit().putLong("RefreshTime", cal.timeInMillis).apply()
                                }

                                tables[i].equals("Application Data", true) -> {
                                    ApplicationDataDal().clearTable()
                                    ActionDal().clearTable()
                                    ActionDal().clearTable()
                                }

                                tables[i].equals("Images", true) -> ImageDal().clearTable()
                            }
                        } catch (e: Exception) {
                            AppLogger.info(e.message, e)
                        }
                    }
                }
                // Dismisses after every checked item has been handled, whether or not any of them
                // failed.
                dialog.dismiss()
            }

            builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

            builder.create().show()
        }

    }

    /**
     * Only the yes action calls AuthManager.launchLogout with the current activity; no and dismiss
     * do nothing.
     */
    private fun showLogoutDialog() {
        MessageQueue.showAlertRes(
            titleResId = R.string.alert_logout_title,
            messageResId = R.string.alert_logout_message,
            action1TitleResId = R.string.yes_text,
            action1 = { AuthManager.launchLogout(activity) },
            action2TitleResId = R.string.no_text,
            dismiss = {}
        )
    }

    /**
     * Inflates without attaching to the container, because the fragment manager attaches the
     * returned root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = PreferencesBaseBinding.inflate(inflater, container, false).apply {
            // Set the click listeners
            listener = ClickListeners()
        }

        return binding.root
    }

    // Implements actions needed after creating the fragments view
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws if the host is not an AppCompatActivity. The view model is scoped to
        // this activity, so other fragments that request it from the same activity share the
        // instance.
        val psActivity = activity as AppCompatActivity

        // Initializing and populating the attributes of ViewModel
        viewModel = ViewModelProvider(psActivity).get(PreferencesViewModel::class.java)

        // The drawable may be null, in which case the buttons get no end drawable. Otherwise it is
        // sized to 19 dp converted to pixels.
        val drawable = DefaultImageDrawable.fromResourceId(R.drawable.ic_prilavik_submit)?.apply {
            val size = ImageUtils.dpToPx(19)
            setIntrinsicSize(size, size)
        }

        // The same drawable instance is placed in the end slot of all nine buttons, with the
        // relative variant mirroring it for right-to-left layouts.
        listOf(
            requireView().findViewById<Button>(OneR.id.push_settings),
            requireView().findViewById<Button>(OneR.id.security),
            requireView().findViewById<Button>(OneR.id.accounts),
            requireView().findViewById<Button>(OneR.id.manage_app_settings),
            requireView().findViewById<Button>(OneR.id.contact_support),
            requireView().findViewById<Button>(OneR.id.send_logs),
            requireView().findViewById<Button>(OneR.id.licenses),
            requireView().findViewById<Button>(OneR.id.privacy_policy),
            requireView().findViewById<Button>(OneR.id.terms_of_service)
        ).forEach { button ->
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        }

        val accountsButton = requireView().findViewById<Button>(OneR.id.accounts)
        // With a count of 3, for example, the button reads the title followed by " (3)". A null
        // count shows as 0.
        val accountsTitleFormat = getString(R.string.pref_accounts_title) + " (%s)"
        val safeCount = viewModel.systemCount.value ?: 0
        accountsButton.text = accountsTitleFormat.format(safeCount)
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        viewModel.systemCount.observe(viewLifecycleOwner) {
            accountsButton.text = accountsTitleFormat.format(it ?: 0)
        }

        binding.viewModel = viewModel

        // Because it is lazy, the fingerprint hardware is queried only when showHints is false and
        // pushAllowed is true. It is true only if PIN lock is exactly true, hardware is detected
        // and at least one fingerprint is enrolled.
        val hasFingerprint by lazy {
            // no need to prompt for fingerprint if the feature is not enabled
            if (AppState.getPinLockEnabled().value == true) {
                val fingerprintManager = FingerprintManagerCompat.from(psActivity)
                fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
            } else {
                false
            }
        }

        // Decide whether the fingerprint setting is shown
        binding.showHeader = if (viewModel.showHints) {
            true
        } else {
            // With hints off, the header needs both push permission and usable fingerprints.
            viewModel.pushAllowed && hasFingerprint
        }

        binding.tvVersion.apply {
            text = getString(R.string.one_version_text, PrilavikOne.versionName)

            setOnClickListener {
                // Taps only count down until the count reaches zero; the next tap launches and
                // resets.
                if (clickCount == 0) {
                    startActivity(Intent(psActivity, LogActivity::class.java))
                    clickCount = 2
                } else {
                    clickCount--
                }
            }
        }

        // Set after viewModel is bound so LiveData expressions in the layout update with the
        // view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        // The refreshes come last, so the observers and bindings above are in place when the new
        // values arrive.
        viewModel.refreshPushSettings()
        viewModel.refreshSystems()
    }

    override fun onDestroyView() {
        // Only delegates to super; the binding field keeps pointing to the old view until
        // onCreateView runs again.
        super.onDestroyView()
    }
}
