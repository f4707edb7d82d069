/*
 * Lets the user pick chat participants and then start a conversation with them. Two lists work
 * together: the search list (searchAdapter) reports each checkbox change to the activity-scoped
 * view model, and the selected list (actorAdapter) is redrawn from the view model's selectedActors
 * LiveData; tapping a selected actor removes it and unchecks it in the search list. onCreateView
 * must run before onActivityCreated, because the latter uses the binding. The next button branches
 * on the selection count: none shows a toast, several open the group-conversation screen, and
 * exactly one creates the conversation and opens ConversationActivity.
 */
package com.prilavik.one.chat.view.ui

import com.prilavik.one.logging.AppLogger
import android.content.Intent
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
import com.prilavik.one.chat.viewmodel.CreateConversationViewModel
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.showToastOnUiThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateConversationFragment : BaseFragment(), View.OnClickListener {

    /**
     * Copy of the selection size, written only by the selectedActors observer; onClick reads it to
     * choose the next-button branch.
     */
    private var selectedCount: Int = 0
    private lateinit var viewModel: CreateConversationViewModel
    private lateinit var binding: ChatMessagesBinding

    private val actorAdapter: ActorAdapter by lazy {
        ActorAdapter(this, View.OnClickListener {
            // The clicked view's tag must hold a Long, or the cast throws. Only a positive id that
            // the view model already holds is removed, and the same id is unchecked in the search
            // list so both lists agree.
            val actorId = it.tag as Long
            if (actorId > 0 && viewModel.hasActor(actorId)) {
                viewModel.removeActor(actorId)
                searchAdapter.deselectActor(actorId)
            }
        })
    }

    private val actorListener = object : ActorSelectedCallback {
        override fun onActorSelected(actor: SelectedChatActor) {
            // The actor's selected flag decides whether it is added or removed; the selected list
            // then updates through the LiveData observer, not here.
            if (actor.selected)
                viewModel.addActor(actor)
            else
                viewModel.removeActor(actor)
        }
    }

    private val searchAdapter: ActorSelectionAdapter by lazy {
        ActorSelectionAdapter(this, actorListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { act ->
            viewModel = ViewModelProvider(act).get(CreateConversationViewModel::class.java)
            viewModel.loadActors()
            // Every loaded actor starts unchecked, with userSelected set to true.
            searchAdapter.updateActors(viewModel.getActors().map { SelectedChatActor(it, false, true) })

            viewModel.selectedActors.observe(viewLifecycleOwner, Observer {
                selectedCount = it?.count() ?: 0
                binding.showMessages = selectedCount > 0
                // Input is enabled for zero or for two or more selected actors and disabled for
                // exactly one: 0 gives true, 1 gives false, 3 gives true.
                binding.inputEnabled = selectedCount > 1 || selectedCount == 0
                actorAdapter.updateActors(it)
            })

            binding.searchText.addTextChangedListener(object : ValidatingTextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The adapter first filters its current list at once, then the coroutine
                    // replaces that list with the view model's result. A null result is passed on
                    // as null. After the update, loading stays shown whenever viewModel.isEmpty()
                    // returns true.
                    searchAdapter.getFilter().filter(s)
                    viewModel.scope.launch {
                        binding.isLoading = true
                        val actors = viewModel.filterActors(s.toString())
                        searchAdapter.updateActors(actors?.map { SelectedChatActor(it, false, true) })
                        binding.isLoading = viewModel.isEmpty()
                    }
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The binding is assigned here, and onActivityCreated and onClick both depend on it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_chat_actor_list,
            container,
            false
        )

        binding.chatActorList.adapter = actorAdapter
        binding.chatActorSearchResult.adapter = searchAdapter

        binding.isLoading = false
        binding.sendClickListener = this
        binding.searchQuery = getString(R.string.chat_create_header)
        binding.showSearch = true
        binding.showMessages = false
        binding.inputEnabled = true

        return binding.root
    }

    override fun onClick(view: View) {
        // The clicked view is matched by equality against the binding's views.
        when (view) {
            binding.sendButton -> {
                val searchQuery = binding.searchText.text.toString()
                if (searchQuery.isEmpty()) {
                    Toast.makeText(
                        activity,
                        R.string.chat_empty_search_warning,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    viewModel.scope.launch {
                        binding.isLoading = true
                        // The search results replace the whole search list and clear every
                        // checkbox, so earlier checks are not shown, although the view model still
                        // holds them.
                        val actors = viewModel.searchActors(searchQuery)
                        searchAdapter.updateActors(actors.map {
                            SelectedChatActor(
                                it,
                                selected = false,
                                userSelected = true
                            )
                        })
                        binding.isLoading = false
                    }
                }
            }
            binding.appBar.nextButton -> {
                if (selectedCount == 0) {
                    Toast.makeText(
                        context,
                        R.string.chat_no_actor_selected,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (selectedCount > 1) {
                    activity?.supportFragmentManager?.let { fm ->
                        fm.beginTransaction()
                            .replace(
                                R.id.create_conversation_fragment_container,
                                CreateGroupConversationFragment()
                            ).commit()
                    }
                } else {
                    // create new conversation with single actor
                    viewModel.scope.launch {
                        binding.isLoading = true
                        // createConversation runs on the IO dispatcher. startActivity and finish
                        // are also called from there, while the error toast goes through
                        // showToastOnUiThread. Loading is cleared only after this block returns.
                        withContext(Dispatchers.IO) {
                            val convoId = viewModel.createConversation()
                            // Only a positive id counts as success; it is passed to
                            // ConversationActivity under this extra key.
                            if (convoId > 0) {
                                val intent = Intent(activity, ConversationActivity::class.java)
                                intent.putExtra("com.prilavik.one.EXTRA_CHANNEL_ID", convoId)
                                activity?.startActivity(intent)
                                activity?.finish()
                            } else {
                                activity?.showToastOnUiThread(R.string.chat_create_conversation_error)
                            }
                        }
                        binding.isLoading = false
                    }

                }

            }
            binding.appBar.backButton -> activity?.finish()
            else -> AppLogger.logInfo("View not recognized", tag = "CreateConversationFragment")
        }
    }
}
