package com.prilavik.one.chat.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.binding.ChatInputBinding
import com.prilavik.one.chat.viewmodel.CreateConversationViewModel
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.showToastOnUiThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateGroupConversationFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned only in onCreateView, so onClick and anything else reading it must run after the
     * view is created.
     */
    private lateinit var binding : ChatInputBinding
    /**
     * Fetched from the hosting activity's ViewModelProvider, so it is shared with other fragments
     * of the same activity; it stays unassigned if activity is null, and onClick would then throw.
     */
    private lateinit var viewModel: CreateConversationViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProvider(it)[CreateConversationViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_create_group_conversation, container, false)

        // Enabled state starts false here, and onClick sets it true only while a creation request
        // is running.
        binding.setEnabledState(false)
        binding.setText(getString(R.string.chat_new_group_header))
        binding.setSendClickListener(this)
        binding.setEditable(true)
        binding.setFocused(false)
        binding.setSending(true)
        return binding.root
    }

    override fun onClick(view: View) {
        when (view) {
            binding.sendButton.nextButton -> {
                // The name is read before launching, so later edits do not affect the request; an
                // empty name is passed through unchanged.
                val name = binding.groupName.text.toString()
                viewModel.scope.launch {
                    binding.setEnabledState(true)
                    // createConversation runs on the Default dispatcher, which is why the error
                    // toast goes through showToastOnUiThread.
                    withContext(Dispatchers.Default) {
                        val newConversationId = viewModel.createConversation(name = name)
                        // An id above zero counts as success; zero or negative shows the error
                        // toast and keeps the screen open.
                        if (newConversationId > 0) {
                            activity?.finish()
                        } else {
                            activity?.showToastOnUiThread(R.string.chat_create_conversation_error)
                        }
                    }
                    // Runs after withContext returns, even when finish was already requested.
                    binding.setEnabledState(false)
                }
            }
            binding.sendButton.backButton -> {
                activity?.finish()
            }
            else -> {
                AppLogger.logInfo("View not recognized", tag = "CreateGroupConversationFragment")
            }
        }
    }
}
