/*
 * Shows the notification center messages in a main-activity tab, fed by a
 * NotificationCenterViewModel scoped to the activity. onCreateView reads adapter, so setupAdapter
 * must already have run by then. onActivityCreated then gets the view model and observes its
 * uiState against the view lifecycle. Each emitted response stops the refresh spinner, marks
 * messages read when the tab is visible, and replaces the adapter's list. Pull-to-refresh calls
 * loadNotifications(false) on prilavikViewModel.scope, and taps open either a conversation screen
 * or a card screen.
 */
package com.prilavik.one.notificationcenter.view.ui

import com.prilavik.one.logging.AppLogger
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.mytemobile.R
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.common.Logger
import com.prilavik.one.main.view.ui.MainActivityFragment
import com.prilavik.one.notificationcenter.NotificationCenterPrefs
import com.prilavik.one.notificationcenter.adapter.NotificationCenterAdapter
import com.prilavik.one.notificationcenter.adapter.OnMessageClickListener
import com.prilavik.one.notificationcenter.model.NotificationCenterMessage
import com.prilavik.one.notificationcenter.model.NotificationCenterResponse
import com.prilavik.one.notificationcenter.viewmodel.NotificationCenterViewModel
import kotlinx.coroutines.launch

class NotificationCenterFragment : MainActivityFragment() {
    override val layoutId = R.layout.fragment_notification_center
    override val swipeLayoutId = R.id.notification_swipe
    override val listViewId = R.id.notification_list

    /**
     * Assigned only in setupAdapter; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var adapter: NotificationCenterAdapter
    /**
     * Looked up from the current view on each access. The empty-state text and top drawable are set
     * on each access.
     */
    private val noItemsView: TextView get() = run {
        // requireView throws IllegalStateException if this runs while the fragment has no view.
        requireView().findViewById<TextView>(com.prilavik.one.R.id.no_items_view).apply {
            setText(R.string.notification_center_no_notifications)
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_notificationemptystate,
                0,
                0
            )
        }
    }

    private lateinit var viewModel: NotificationCenterViewModel

    /**
     * Holds the last value passed to setUserVisibleHint, so the observer can tell whether data
     * arrived while this tab was selected.
     */
    private var isUserVisible = false

    override fun scrollToTop() {
        // The scroll is posted to the RecyclerView's queue and runs 200 ms later rather than
        // immediately.
        recyclerView.postDelayed({
            recyclerView.smoothScrollToPosition(0)
        }, 200)
    }

    override fun setupAdapter() {
        adapter = NotificationCenterAdapter(messageListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With a null activity, viewModel stays uninitialized, and a later onRefresh would throw
        // when it reads viewModel.
        activity?.let {
            // Scoping to the activity makes every caller in the same activity that asks for this
            // class get the same instance and its current uiState.
            viewModel = ViewModelProvider(it).get(NotificationCenterViewModel::class.java)
            observeNotifications(viewModel)
            // The spinner stays on until the observer receives a response. If uiState already
            // holds a value, LiveData delivers it on observe, which has already happened one line
            // earlier.
            swipeLayout.isRefreshing = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! throws NullPointerException if the base class returns no view.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        val recyclerView = view.findViewById<RecyclerView>(R.id.notification_list)
        adapter.recyclerView = recyclerView
        return view
    }

    override fun updateEmptyState() {
        // With 0 items, the list is hidden and the empty-state text with its drawable is shown.
        // With 1 or more, the reverse.
        if (adapter.itemCount > 0) {
            noItemsView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            noItemsView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    override fun onRefresh() {
        AppLogger.logWarning("Refresh notificationCenterMessages...", tag = "NotificationCenterFragment")
        swipeLayout.isRefreshing = true
        prilavikViewModel.scope.launch { viewModel.loadNotifications(false) }
    }

    private fun observeNotifications(viewModel: NotificationCenterViewModel) {
        // Binding to viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches a dead swipeLayout or adapter view.
        viewModel.uiState.observe(viewLifecycleOwner, Observer<NotificationCenterResponse> { messageResponse ->
            AppLogger.logWarning(
                "NotificationCenterResponse SyncToken: ${messageResponse?.syncToken} Messages: ${messageResponse?.notificationCenterMessages?.size}",
                tag = "NotificationCenterFragment"
            )
            swipeLayout.isRefreshing = false

            // A response that arrives while the tab is hidden is not marked read here;
            // setUserVisibleHint(true) marks it later.
            if (isUserVisible)
                NotificationCenterPrefs.markAsRead()
            // Passes null when the response or its message list is null.
            adapter.updateMessages(messageResponse?.notificationCenterMessages)
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        //Tab is currently selected
        if (isVisibleToUser) {
            NotificationCenterPrefs.markAsRead()
        }
    }

    private val messageListener = object : OnMessageClickListener {
        override fun onMessageClick(message: NotificationCenterMessage) {
            // Clicks are ignored unless the fragment is at least STARTED.
            if(this@NotificationCenterFragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A channel id has priority: a message with channel 5 and card 9 opens the
                // conversation. A null id counts as 0, and a message with neither id positive does
                // nothing.
                if ((message.chatChannelId ?: 0) > 0) {
                    AppLogger.logWarning(
                        "Message clicked for channel ${message.chatChannelId}",
                        tag = "NotificationCenterFragment"
                    )
                    val conversationIntent =
                        Intent(activity, ConversationActivity::class.java).apply {
                            putExtra("com.prilavik.one.EXTRA_CHANNEL_ID", message.chatChannelId)
                        }
                    activity?.startActivity(conversationIntent)
                } else if ((message.cardId ?: 0) > 0) {
                    AppLogger.logWarning("Message clicked for card ${message.cardId}", tag = "NotificationCenterFragment")
                    val intent =
                        Intent(activity, PushActivity::class.java).apply {
                            // Appending Math.random() changes each intent's action, so two intents
                            // for the same card do not compare equal under Intent.filterEquals.
                            action = message.cardId.toString() + Math.random()
                            // The definition id is always sent as 0; only the card id varies.
                            putExtra("com.prilavik.one.Card.EXTRA_CARD_DEFINITION_ID", 0)
                            message.cardId?.let {
                                putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", it)
                            }
                        }
                    activity?.startActivity(intent)
                }
            }
        }
    }
}
