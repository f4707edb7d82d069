/*
 * Shows push notification switches and keeps them in step with the activity-scoped
 * PreferencesViewModel in both directions. LiveData values set each switch's checked and enabled
 * state, with null treated as false. User input goes back through the view model's toggle methods.
 */
package com.prilavik.one.preferences.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.binding.PushSettingsBinding
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel

class PushSettingsFragment : BaseFragment() {
    private lateinit var viewModel: PreferencesViewModel
    private lateinit var binding: PushSettingsBinding

    companion object Factory {
        fun newInstance() : PushSettingsFragment = PushSettingsFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity as AppCompatActivity
        // Using the activity as owner shares state with PreferencesActivity; the cast fails if the
        // host is not an AppCompatActivity.
        viewModel = ViewModelProvider(activity).get(PreferencesViewModel::class.java)
        // Tied to viewLifecycleOwner, so observers stop with the view and are not stacked if the
        // view is created again.
        viewModel.pushEnabled.observe(viewLifecycleOwner, Observer {
            binding.swPush.isChecked = it == true
        })
        viewModel.chatMessageEnabled.observe(viewLifecycleOwner, Observer {
            binding.swPushChat.isChecked = it == true
        })
        viewModel.commentEnabled.observe(viewLifecycleOwner, Observer {
            binding.swPushComment.isChecked = it == true
        })
        viewModel.mentionEnabled.observe(viewLifecycleOwner, Observer {
            binding.pushMention.isChecked = it == true
        })
        // These values only enable or disable the sub-switches; their checked state comes from the
        // observers above.
        viewModel.chatMessageLive.observe(viewLifecycleOwner, Observer {
            binding.swPushChat.isEnabled = it == true
        })
        viewModel.commentOnCardLive.observe(viewLifecycleOwner, Observer {
            binding.swPushComment.isEnabled = it == true
        })
        viewModel.mentionLive.observe(viewLifecycleOwner, Observer {
            binding.pushMention.isEnabled = it == true
        })
        // This listener fires on every checked change, including ones set by the pushEnabled
        // observer. The click listeners below fire only on taps and read the state after the tap
        // toggled it.
        binding.swPush.setOnCheckedChangeListener { _, isChecked ->
            viewModel.togglePush(isChecked)
        }
        binding.swPushChat.setOnClickListener {
            viewModel.toggleChatMessage(binding.swPushChat.isChecked)
        }
        binding.swPushComment.setOnClickListener {
            viewModel.toggleCommentOnMyCard(binding.swPushComment.isChecked)
        }
        binding.pushMention.setOnClickListener {
            viewModel.toggleMention(binding.pushMention.isChecked)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PushSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
