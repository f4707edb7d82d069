/*
 * Lets the user pick actors to add to an existing channel, using two lists that share selection
 * state through CreateConversationViewModel. The member list mirrors selectedActors; the search
 * list offers candidates whose check boxes feed addActor and removeActor through actorListener.
 * Current channel members come from ConversationViewModel and are pushed in as selected entries
 * that the user did not pick. Both view models are scoped to the activity, and onCreateView must
 * run before onActivityCreated because the observers and watchers write to the binding it creates.
 */
package com.prilavik.one.chat.view.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.auth.view.ui.ValidatingTextWatcher
import com.prilavik.one.binding.ChatMessagesBinding
import com.prilavik.one.chat.actors.ActorAdapter
import com.prilavik.one.chat.actors.ActorSelectedCallback
import com.prilavik.one.chat.actors.ActorSelectionAdapter
import com.prilavik.one.chat.model.SelectedChatActor
import com.prilavik.one.chat.viewmodel.ConversationViewModel
import com.prilavik.one.chat.viewmodel.CreateConversationViewModel
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

/**
 * Add members to an existing conversation.
 */
class ManageConversationMembers : BaseFragment(), View.OnClickListener {
    private lateinit var binding: ChatMessagesBinding
    private lateinit var conversationViewModel: ConversationViewModel
    private lateinit var createConversationViewModel: CreateConversationViewModel
    /**
     * A row's tag must hold a Long actor id, or the cast throws. Removal happens only for a
     * positive, removable id, and the same id is then deselected in the search list so that the
     * two lists stay in step.
     */
    private val memberAdapter by lazy {
        ActorAdapter(this, View.OnClickListener {
            val actorId = it.tag as Long
            if (actorId > 0 && createConversationViewModel.isRemovable(actorId)) {
                createConversationViewModel.removeActor(actorId)
                searchAdapter.deselectActor(actorId)
            }
        })
    }
    private val actorListener = object : ActorSelectedCallback {
        override fun onActorSelected(actor: SelectedChatActor) {
            // The row's check box has already written its new state into the actor
            if (actor.selected) {
                createConversationViewModel.addActor(actor)
            } else {
                createConversationViewModel.removeActor(actor)
            }
        }
    }

    private val searchAdapter by lazy {
        ActorSelectionAdapter(
            this,
            actorListener
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val fragmentActivity = activity ?: return
        conversationViewModel =
            ViewModelProvider(fragmentActivity).get(ConversationViewModel::class.java)
        createConversationViewModel =
            ViewModelProvider(fragmentActivity).get(CreateConversationViewModel::class.java)
        // The actors are loaded before getActors is read, and every actor first appears unselected
        // with the third flag true.
        createConversationViewModel.loadActors()

        searchAdapter.updateActors(createConversationViewModel.getActors()
            .map { SelectedChatActor(it, false, true) })

        createConversationViewModel.selectedActors
            .observe(viewLifecycleOwner, Observer { actors ->
                val selectedCount = actors?.filter { it.userSelected }?.size ?: 0
                binding.showMessages = selectedCount > 0
                memberAdapter.updateActors(actors)
            })

        conversationViewModel.memberActorsLiveData.observe(viewLifecycleOwner, Observer { members ->
            val selectedActorIds =
                members?.filter { it.isMember }?.map { member ->
                    SelectedChatActor(member, selected = true, userSelected = false)
                } ?: emptyList()
            // Every actor that is a current member is written into the selection as selected but
            // not user-picked, replacing the earlier selection.
            createConversationViewModel.updateSelectedActors(selectedActorIds)

            // The whole search list is rebuilt each time the members change. With members 5 and 7
            // and actors 5, 6 and 7, rows 5 and 7 come out selected with the third flag false, and
            // row 6 comes out unselected with the third flag true.
            val unselectedActors = createConversationViewModel.getActors()
                .map {
                    if (members?.any { member -> member.isMember && member.id == it.id } == true) {
                        SelectedChatActor(it, true, false)
                    } else {
                        SelectedChatActor(it, false, true)
                    }
                }
            searchAdapter.updateActors(unselectedActors)
        })

        binding.searchText.addTextChangedListener(object : ValidatingTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The adapter filters its current rows at once, while the coroutine runs a members
                // search whose result then replaces the rows. The empty flag stays true during the
                // query and is then taken from isEmpty.
                searchAdapter.filter.filter(s)
                createConversationViewModel.scope.launch {
                    binding.empty = true
                    searchAdapter.updateActors(
                        createConversationViewModel.searchMembers(s.toString())
                            ?.map { SelectedChatActor(it, false, true) })
                    binding.empty = createConversationViewModel.isEmpty()
                }
            }
        })

        // Read once rather than observed, so later channel changes are not reflected here; with no
        // channel, the search shows.
        val conversation = conversationViewModel.channel.value
        binding.searchQuery = conversation?.title
        // The search shows for every channel but a managed one (type 2).
        binding.showSearch = conversation?.channelType != 2
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_chat_actor_list,
            container,
            false
        )
        // Starts with the list shown and the messages area hidden until a user-picked actor
        // exists.
        binding.empty = false
        binding.chatActorList.adapter = memberAdapter
        binding.chatActorSearchResult.adapter = searchAdapter
        binding.sendClickListener = this
        binding.showMessages = false
        return binding.root
    }

    override fun onClick(view: View) {
        val activity = activity ?: return
        if (view == binding.sendButton) {
            val text = binding.searchText.text.toString()
            // An empty query only shows a warning and starts no search.
            if (text.isEmpty()) {
                Toast.makeText(activity, R.string.chat_empty_search_warning, Toast.LENGTH_SHORT)
                    .show()
            } else {
                createConversationViewModel.scope.launch {
                    binding.empty = true
                    // The results replace the search list as unselected, user-selectable rows, so
                    // earlier check marks in that list are not kept.
                    createConversationViewModel.searchActors(text).apply {
                        searchAdapter.updateActors(map { SelectedChatActor(it, false, true) })
                    }
                    binding.empty = false
                }
            }
        } else if (view == binding.appBar.nextButton) {
            val channelId =
                conversationViewModel.channel.value?.id ?: 0L
            if (channelId > 0) {
                createConversationViewModel.scope.launch {
                    binding.empty = true
                    // addMembers reports success as a Boolean. The screen closes only on success,
                    // and otherwise it shows an error and stays open for a retry.
                    if (createConversationViewModel.addMembers(channelId)) {
                        activity.supportFragmentManager.popBackStackImmediate()
                    } else {
                        Toast.makeText(
                            activity,
                            R.string.chat_error_adding_members_to_conversation,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    binding.empty = false
                }
            }
        } else if (view == binding.appBar.backButton) {
            activity.supportFragmentManager.popBackStackImmediate()
        } else {
            // Clicks from any other view only write a log entry.
            AppLogger.logInfo("View not recognized", tag = "ManageConversationMembers")
        }
    }
}
