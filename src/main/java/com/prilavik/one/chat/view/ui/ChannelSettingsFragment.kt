/*
 * Shows one conversation's settings and turns taps into actions on that conversation. The settings
 * are its title, mute state, participant count and member list, and the actions are adding
 * members, leaving, muting and reporting abuse. Both view models come from the host activity, so
 * their state is shared with any other fragment that asks the same activity. Member data flows
 * from conversationViewModel.memberActorsLiveData, is filtered and passed to
 * createConversationViewModel.updateSelectedActors, and reaches the list through the
 * selectedActors observer and membersAdapter.mergeActors. onCreateView must build the binding
 * before onActivityCreated attaches observers that write to it.
 */
package com.prilavik.one.chat.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.binding.ChannelSettingsBinding
import com.prilavik.one.chat.dataaccess.ChatService
import com.prilavik.one.chat.dataaccess.ChatStateHolder
import com.prilavik.one.chat.model.SelectedChatActor
import com.prilavik.one.chat.actors.ActorSearchAdapter
import com.prilavik.one.chat.actors.ActorSelectedCallback
import com.prilavik.one.chat.viewmodel.ConversationViewModel
import com.prilavik.one.chat.viewmodel.CreateConversationViewModel
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

class ChannelSettingsFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in onCreateView; every observer and the click handler write through it, so it must exist
     * before they run.
     */
    private lateinit var binding: ChannelSettingsBinding

    private lateinit var conversationViewModel:ConversationViewModel
    private lateinit var createConversationViewModel: CreateConversationViewModel

    /**
     * Selection work runs on conversationViewModel.mainScope, so conversationViewModel must already
     * be set when an actor is picked. The activity closes only when a channel id comes back; a
     * null id leaves the screen open.
     */
    private val actorSelectedCallback = object : ActorSelectedCallback {
        override fun onActorSelected(actor: SelectedChatActor) {
            val actorId = actor.actor.id
            conversationViewModel.mainScope.launch {
                val channelId = ChatService.createOneToOneConversation(actorId)
                // The log line is written for null channel ids too, before the null check.
                AppLogger.logInfo("Actor: $actorId ChannelId: $channelId", tag = "ChannelSettingsFragment")
                if (channelId!=null) {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Built on first access in onCreateView; the same instance is reattached if the view is
     * created again.
     */
    private val membersAdapter: ActorSearchAdapter by lazy { ActorSearchAdapter(this, actorSelectedCallback) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity ?: return
        // Scoping to the activity means these are the instances other fragments of this activity
        // get too.
        conversationViewModel = ViewModelProvider(activity).get(ConversationViewModel::class.java)
        createConversationViewModel = ViewModelProvider(activity).get(CreateConversationViewModel::class.java)

        createConversationViewModel.loadActors()

        conversationViewModel.channel.observe(viewLifecycleOwner, androidx.lifecycle.Observer { channel ->
            if (channel == null) { return@Observer }
            // notify false means muted: the muted icon shows, the title offers to unmute and the
            // toggle is checked.
            val isMuted = !channel.notify
            binding.channelName = channel.title
            binding.muteIcon.setImageDrawable(ContextCompat.getDrawable(activity, if (isMuted) R.drawable.ic_chat_muted else R.drawable.ic_chat_unmuted))
            binding.channelSettingsMuteTitle.text = if (isMuted) getString(R.string.chat_unmute_conversation) else getString(R.string.chat_mute_conversation)
            binding.channelSettingsMuteToggle.isChecked = isMuted
        })

        conversationViewModel.memberActorsLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // A null list becomes empty and shows a count of 0. Only isMember entries are kept, so
            // five actors with two members give "2" participants.
            val members = it?.filter { member -> member.isMember }?.map { actor -> SelectedChatActor(actor, true, false) } ?: emptyList()
            binding.channelSettingsNumParticipantsText.text = activity.getString(R.string.chat_conversation_number_participants, members.size)
            // The list is not fed to the adapter here; it reaches membersAdapter only through the
            // selectedActors observer below.
            createConversationViewModel.updateSelectedActors(members)
        })

        createConversationViewModel.selectedActors.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            membersAdapter.mergeActors(it)
        })

        conversationViewModel.memberNames.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Hidden for a null or empty value.
            binding.memberNamesVisible = !it.isNullOrEmpty()
        })

        // Channel type 2 never shows this section
        ChatStateHolder.booleanData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Reads whatever channel is current when the flag changes; a later channel update
            // alone does not re-evaluate visible.
            val channelType = conversationViewModel.channel.value
            binding.visible = channelType?.channelType != 2 && it == true
        })
        val channelType = conversationViewModel.channel.value
        // Sets visibility at once from current values; with no channel yet the type check passes
        // and only the flag decides.
        binding.visible = channelType?.channelType != 2 && ChatStateHolder.booleanData.value == true

        // Starts hidden; LiveData delivers to observers only once the lifecycle is started, after
        // this line, so a non-empty memberNames value can still turn it on.
        binding.memberNamesVisible = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channel_settings, container, false)

        binding.channelSettingsMembers.adapter = membersAdapter
        // The layout routes its clicks to onClick through this binding variable.
        binding.clickListener = this
        return binding.root
    }

    override fun onClick(view: View) {
        val activity = activity ?: return
        // Each branch matches the exact view instance held by the binding.
        when (view) {
            // Pops the top back-stack entry instead of finishing the activity.
            binding.actionBar.backButton -> { activity.supportFragmentManager.popBackStack() }
            binding.addMembersLayout -> {
                val transaction = activity.supportFragmentManager.beginTransaction()
                // The four animations are enter, exit, pop-enter and pop-exit, so going back
                // slides the other way.
                transaction.setCustomAnimations(
                        R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right )
                transaction.replace(R.id.chat_fragment_container, ManageConversationMembers())
                // Adding to the back stack lets the back button return to this screen.
                transaction.addToBackStack(null)
                transaction.commit()
            }
            binding.leaveLayout -> {
                // Leaving runs only from the confirming action. Success closes the activity;
                // failure shows a toast and keeps the screen open.
                MessageQueue.showAlertRes(messageResId = R.string.chat_leave_conversation_confirmation, action1TitleResId = R.string.yes_text, action1 = {
                    conversationViewModel.mainScope.launch {
                        val success = conversationViewModel.leaveConversation()
                        if (success) {
                            activity.finish()
                        } else {
                            Toast.makeText(activity, R.string.chat_leave_conversation_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, action2TitleResId = R.string.no_text)
            }
            binding.channelSettingsMuteToggle -> {
                // The icon and title are not changed here; they change only through the channel
                // observer.
                conversationViewModel.toggleMute()
            }
            binding.reportAbuseLayout -> {
                MessageQueue.showAlert(message = getString(R.string.chat_report_abuse_confirmation, ChatStateHolder.stringData.value), action1Title = getString(R.string.yes_text), action1 = {
                    conversationViewModel.mainScope.launch {
                        val success = conversationViewModel.checkMembership()
                        // Only a false result is reported; success shows nothing.
                        if (!success) {
                            Toast.makeText(activity, R.string.chat_report_abuse_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                }, action2Title = getString(R.string.no_text))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
