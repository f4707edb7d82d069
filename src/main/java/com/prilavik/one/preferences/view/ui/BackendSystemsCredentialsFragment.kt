/*
 * Shows whether credentials are saved for one backend system and lets the user save new ones or
 * clear the stored ones. The system comes from the fragment arguments under "system", and onCreate
 * reads it before any view is built. onCreateView fills the binding from the system's credential
 * state and wires the save and clear buttons. Both buttons launch coroutines in this fragment's
 * own scope, which runs on the main dispatcher and is cancelled in onDestroy. When a save or clear
 * succeeds, the fragment back stack is popped.
 */
package com.prilavik.one.preferences.view.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prilavik.one.actions.saveSystemCredentials
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.app.BackendSystem
import com.prilavik.one.binding.CredentialsBinding
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.models.OneError
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SystemsDelegate
import com.prilavik.one.utils.showToast
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BackendSystemsCredentialsFragment : BaseFragment(), CoroutineScope {

    private lateinit var binding: CredentialsBinding
    private lateinit var backendSystem: BackendSystem
    private lateinit var job: Job

    /**
     * Both lateinit fields are assigned only when the "system" argument is present; otherwise an
     * error is posted and the method returns early.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val system = arguments?.getParcelable<BackendSystem>("system")
        if (system == null) {
            MessageQueue.postError(OneError(getString(R.string.error_could_not_load_system), true))
            return
        }
        backendSystem = system
        job = Job()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val act = activity as BaseActivity
        binding = CredentialsBinding.inflate(inflater, container, false)
        binding.setCredentialKey(backendSystem.systemName)

        // The clear button is shown only when SystemsDelegate.apiLevel is 3 or higher. The
        // "NoLogonSaved" branch below hides it again whatever the level.
        if (SystemsDelegate.apiLevel >= 3) {
            binding.clearButton.visibility = View.VISIBLE
        } else {
            binding.clearButton.visibility = View.GONE
        }

        // credentialState is matched against four exact strings. Any other value leaves the status
        // text, colour and button label as the layout defines them.
        when (backendSystem.credentialState) {
            "NoLogonSaved" -> {
                binding.systemStatus.text = getString(R.string.creds_NoLogonSaved)
                binding.systemStatus.setTextColor(Color.RED)
                binding.clearButton.visibility = View.GONE
            }
            "LogonSavedButInvalid" -> {
                binding.systemStatus.text = getString(R.string.creds_LogonSavedButInvalid)
                binding.systemStatus.setTextColor(Color.RED)
                // For a saved logon, the user name field only gets a hint and the password field
                // is emptied.
                binding.userName.hint = getString(R.string.creds_hidden_security)
                binding.userPassword.setText("")
            }
            "LogonSavedAndValid" -> {
                binding.systemStatus.text = getString(R.string.creds_LogonSavedAndValid)
                binding.systemStatus.setTextColor(Color.parseColor("#009933"))
                binding.userName.hint = getString(R.string.creds_hidden_security)
                binding.userPassword.setText("")
                // A valid saved logon relabels the save button as an update.
                binding.saveButton.text = getString(R.string.update_text)
            }
            "Unknown" -> {
                binding.systemStatus.text = getString(R.string.creds_Unknown)
                binding.systemStatus.setTextColor(Color.RED)
            }
        }
        // The listener keeps the activity that was current when the view was created.
        binding.saveButton.setOnClickListener(SaveClickListener(this, act))
        binding.clearButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Clearing runs only from the dialog's first action; the second action passes no
                // callback here.
                MessageQueue.showAlertRes(
                    messageResId = R.string.dialog_clear_creds,
                    action1TitleResId = R.string.yes_text,
                    action1 = { clearCredentials() },
                    action2TitleResId = R.string.no_text
                )
            }
        })
        return binding.root
    }

    /**
     * Shows a progress message and sends a DELETE for "credential/<systemName>". Only a 204 marks
     * the system "NoLogonSaved", pushes it to SystemsDelegate and pops back. A null response or
     * any other code shows the error toast.
     */
    private fun clearCredentials(): Job = launch {
        val act: BaseActivity = activity as BaseActivity
        act.showProgressMessage(getString(R.string.message_clear_credentials))
        val result = HttpHelper.delete("credential/" + backendSystem.systemName)
        // The progress dialog is dismissed before the result is checked, so it closes on success
        // and on failure alike.
        act.dismissProgressDialog()
        val response = result.response
        // 204 (No Content) means the stored credentials were removed
        if (response != null && response.code == 204) {
            act.showToast(R.string.clear_creds_success)
            backendSystem.credentialState = "NoLogonSaved"
            SystemsDelegate.updateSystem(backendSystem)
            act.supportFragmentManager.popBackStack()
        } else {
            act.showToast(R.string.clear_creds_error)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job also cancels any save or clear coroutine still running when the
        // fragment is destroyed.
        job.cancel()
    }

    /**
     * Each coroutine launched here runs on the UI thread and is a child of job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Reads the entered user name and password from the fragment's binding and saves them for the
     * fragment's system.
     */
    private class SaveClickListener(
        fragment: BackendSystemsCredentialsFragment,
        activity: BaseActivity
    ) :
        View.OnClickListener {
        private val fragment: BackendSystemsCredentialsFragment = fragment
        private val activity: BaseActivity = activity

        override fun onClick(view: View) {
            view.hideSoftKeyboard()
            try {
                val username: String = fragment.binding.userName.getText().toString()
                val password: String = fragment.binding.userPassword.getText().toString()
                // Both fields must be non-empty. For example, user "a" with an empty password only
                // shows the validation toast, and nothing is sent.
                if (username.isEmpty() || password.isEmpty()) {
                    activity.showToast(R.string.system_login_validate)
                } else {
                    // The fragment is popped only when saveSystemCredentials returns true;
                    // otherwise it stays open.
                    fragment.launch {
                        val systemId = fragment.backendSystem.systemName
                        if (saveSystemCredentials(activity, username, password, systemId)) {
                            activity.supportFragmentManager.popBackStack()
                        }
                    }
                }
            } catch (e: NullPointerException) {
                // A NullPointerException while reading the fields is reported with the same
                // validation toast.
                activity.showToast(R.string.system_login_validate)
            }
        }
    }
}
