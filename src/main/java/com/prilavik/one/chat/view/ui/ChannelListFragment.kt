package com.prilavik.one.chat.view.ui

import com.prilavik.one.logging.AppLogger
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.activities.viewholder.MainPagerAdapter
import com.prilavik.one.binding.ListWithProgressBinding
import com.prilavik.one.chat.actors.ChannelClickListener
import com.prilavik.one.chat.actors.ChannelListAdapter
import com.prilavik.one.chat.dataaccess.ChatStateHolder
import com.prilavik.one.chat.model.ChatChannel
import com.prilavik.one.chat.viewmodel.ChatListViewModel
import com.prilavik.one.common.Logger
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.mytemobile.R

class ChannelListFragment : BaseFragment(), MainPagerAdapter.TabReselectListener {
    private lateinit var binding: ListWithProgressBinding
    private lateinit var viewModel: ChatListViewModel

    private val channelListener = object : ChannelClickListener {
        override fun onChannelSelected(channel: ChatChannel) {
            // Clicks that arrive after the fragment has dropped below STARTED are ignored, so no
            // conversation is opened from a stopped fragment.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val intent = Intent(activity, ConversationActivity::class.java)
                intent.putExtra("com.prilavik.one.EXTRA_CHANNEL_ID", channel.id)
                activity?.startActivity(intent)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity ?: return
        // Scoped to the activity, so fragments of the same activity share this view model.
        viewModel = ViewModelProvider(activity).get(ChatListViewModel::class.java)
        val adapter by lazy {
            ChannelListAdapter(activity, channelListener)
        }
        binding.chatChannelList.adapter = adapter

        observeChannels(viewModel, adapter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channel_list, container, false)
        binding.empty = true
        binding.loading = false
        return binding.root
    }

    private fun observeChannels(viewModel: ChatListViewModel, adapter: ChannelListAdapter) {
        viewModel.chats.observe(viewLifecycleOwner, Observer { chatChannels ->
            AppLogger.logWarning("chatChannels ${chatChannels?.size}", tag = "ChannelListFragment")
            // A null list keeps the empty state set in onCreateView.
            if (chatChannels ==null)
                return@Observer

                binding.empty = false
                // A non-empty list always hides the spinner, even while loading continues.
                binding.loading = chatChannels.isEmpty() && ChatStateHolder.loading.value == true
                // Newest activity first; the sort builds a new list, leaving the view model's list
                // in its own order.
                adapter.updateChannels(chatChannels.sortedByDescending { it.lastActivityDate })

        })

        viewModel.unreadCount.observe(viewLifecycleOwner, Observer {
            adapter.setHighlightColor(it)
        })

        ChatStateHolder.loading.observe(viewLifecycleOwner, Observer {
            // Mirrors the rule in the chats observer, so the spinner shows only while no channels
            // exist and loading is true, whichever value changes last.
            binding.loading = viewModel.chats.value.isNullOrEmpty() && it == true
        })
    }

    override fun scrollToTop() {
        binding.chatChannelList.postDelayed({
            binding.chatChannelList.smoothScrollToPosition(0)
        }, 200)
    }
}
