package com.prilavik.one.profile.view.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilavik.one.R
import com.prilavik.one.binding.ProfileActivityBinding
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.viewmodels.ProfileBookmarksViewModel
import com.prilavik.one.utils.CardStreamBinder

/**
 * BookmarksFragment
 *
 * Shows the cards the app user has bookmarked
 * **/
class BookmarksFragment : Fragment(), CardStreamBinder {

    private lateinit var viewModel: ProfileBookmarksViewModel

    private var actionBar: ActionBar? = null

    /**
     * Card details are started from the activity, so their results reach
     * ProfileActivity.onActivityResult and not this fragment. Nothing starts while the fragment is
     * detached.
     */
    private val cardDetailStarter = object : BaseSummaryCard.CardStarter() {
        override fun startActivityForResult(intent: Intent, requestCode: Int) {
            this@BookmarksFragment.activity?.apply {
                startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * onCreate
     * - `savedInstanceState` A [Bundle] object, or null if not set
     * Handle creation of the ViewModel
     **/
    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is scoped to the activity, so it outlives this fragment being removed and
        // pushed again. If the activity or user id is null, viewModel stays uninitialized and
        // setupFeed throws when it reads it.
        super.onCreate(savedInstanceState)
        activity?.apply {
            val id = UserData.userId
            if (id != null) {
                val viewModelFactory = ProfileBookmarksViewModel.ProfileBookmarksViewModelFactory(
                    id,
                    ProfileType.USER
                )
                viewModel = ViewModelProvider(this, viewModelFactory).get(
                    ProfileBookmarksViewModel::class.java)
            }
        }
    }

    /**
     * onCreateView
     * - `inflater` A [LayoutInflater] object
     * - `container` A [ViewGroup] object, or null if not set
     * - `savedInstanceState` A [Bundle] object, or null if not set
     * - return [View] The root view of the binding
     * Inflate the content view, using data binding and the back click handler
     **/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: ProfileActivityBinding = DataBindingUtil.inflate(
                inflater, com.prilavik.one.mytemobile.R.layout.fragment_profile_feed, container,
                false)
        // Back from this screen clears pictureBusy only when no edit or feed screen is open. The
        // observer then removes this fragment.
        binding.presenter = ProfileActivity.BackClickHandler(activity)
        return binding.root
    }

    /**
     * onViewCreated
     * - `view` A [View] object
     * - `savedInstanceState` A [Bundle] object, or null if not set
     **/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            setupToolbar()
            setupFeed(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        actionBar = null
    }

    /**
     * SetupToolbar
     *
     * Wrapper method to initialize the toolbar to a specified state
     **/
    private fun setupToolbar() {
        // This fragment's toolbar becomes the support action bar only when actionBar is still
        // null, once per view. Later calls only restyle it.
        if (actionBar == null) {
            (activity as? AppCompatActivity)?.apply {
                setSupportActionBar(requireView().findViewById<Toolbar>(R.id.feed_toolbar))
            }
            actionBar = (activity as? AppCompatActivity)?.supportActionBar
        }
        updateToolbar()
    }

    /**
     * UpdateToolbar
     *
     * Properly resources the toolbar properties to new values
     **/
    private fun updateToolbar() {
        actionBar?.apply {
            val appToolbarColor = AppState.getCombinedPrimaryColor().value
            val textColor = AppState.getTintColor().value
            // A null colour leaves the current background in place. The same goes for the text
            // colour below.
            appToolbarColor?.apply {
                setBackgroundDrawable(ColorDrawable(this))
            }

            setDisplayShowTitleEnabled(false)
            requireView().findViewById<TextView>(R.id.title_on_toolbar).text =
                getString(com.prilavik.one.mytemobile.R.string.bookmarks)
            textColor?.apply {
                requireView().findViewById<TextView>(R.id.title_on_toolbar).setTextColor(
                    this)
            }
        }
    }

    /**
     * SetupFeed
     * - `context` A [Context] object
     *
     * Given the view representing the main card feed, assign and load
     * all cards to the feed and its current state
     **/
    private fun setupFeed(context: Context) {
        // The stream is inflated with the container for its layout params and added by hand. The
        // two-argument inflate below attaches the empty view itself, after the stream, so the
        // empty view sits on top.
        layoutInflater.inflate(
                com.prilavik.one.mytemobile.R.layout.profile_stream,
                requireView().findViewById<FrameLayout>(R.id.feed_content),
                false)
            .apply {
                requireView().findViewById<FrameLayout>(R.id.feed_content).addView(this)
            }
        layoutInflater.inflate(
            com.prilavik.one.mytemobile.R.layout.profile_no_items,
            requireView().findViewById<FrameLayout>(R.id.feed_content)
        )

        val feedContent = requireView().findViewById<FrameLayout>(R.id.feed_content)
        bindCardStream(context,
                feedContent,
                viewModel.cards,
                viewModel.isLoading,
                cardDetailStarter,
                this)
        // The scroll position becomes the current card count, for example 12 for 12 cards. It is
        // null when cards or its value is null.
        viewModel.scrollPosition.value = viewModel.cards?.value?.size

        feedContent.findViewById<SwipeRefreshLayout>(R.id.refresh).apply {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A swipe only asks the view model to reload. The cards reach the list through
                    // the LiveData passed to bindCardStream.
                    viewModel.refreshCards()
                }
            })
        }
    }

    /**
     * Provide a new instance of the fragment through this factory, hiding the implementation details...
     **/
    companion object Factory {
        /**
         * Create a new instance of the bookmarks fragment.
         * - return A new instance of the bookmarks fragment
         * **/
        fun create(): BookmarksFragment {
            return BookmarksFragment()
        }
    }
}
