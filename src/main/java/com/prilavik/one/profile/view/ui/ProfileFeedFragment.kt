/*
 * Shows a profile's card feed inside a host activity. newInstance stores the profile id and type
 * in the arguments, and onCreate reads them back to get an activity-scoped view model.
 * onViewCreated then installs the toolbar and builds the feed, binding the view model's cards and
 * loading LiveData through CardStreamBinder. Swipe-to-refresh is routed back to the view model.
 * viewModel must be assigned in onCreate before onViewCreated runs, and actionBar is held only for
 * the lifetime of the current view.
 */
package com.prilavik.one.profile.view.ui

import com.prilavik.one.logging.AppLogger
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilavik.one.app.Card
import com.prilavik.one.binding.ProfileActivityBinding
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.viewmodels.ProfileFeedViewModel
import com.prilavik.one.utils.CardStreamBinder
import com.prilavik.one.utils.showToast

class ProfileFeedFragment : Fragment(), CardStreamBinder {
    private var actionBar: ActionBar? = null
    /**
     * Card detail screens are started from the host activity, so their results go to the activity
     * rather than this fragment. While detached, the call does nothing.
     */
    private val cardDetailStarter = object : BaseSummaryCard.CardStarter() {
        override fun startActivityForResult(
            intent: Intent,
            requestCode: Int
        ) {
            activity?.startActivityForResult(intent, requestCode)
        }
    }
    private lateinit var viewModel: ProfileFeedViewModel

    companion object {
        fun newInstance(
            profileId: Long,
            profileType: ProfileType
        ): ProfileFeedFragment {
            return ProfileFeedFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones read in onCreate exactly.
                    putLong("com.prilavik.one.ProfileFragment.ARG_PROFILE_ID", profileId)
                    putSerializable("com.prilavik.one.ProfileFragment.ARG_PROFILE_TYPE", profileType)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        // This is null only when arguments is null. A bundle without the key yields 0L.
        val profileId = arguments?.getLong("com.prilavik.one.ProfileFragment.ARG_PROFILE_ID")
        val profileType =
            arguments?.getSerializable("com.prilavik.one.ProfileFragment.ARG_PROFILE_TYPE") as ProfileType?

        if (profileId != null && profileType != null) {
            val viewModelFactory = ProfileFeedViewModel.ProfileFeedViewModelFactory(
                profileId,
                profileType
            )
            // The view model is scoped to the activity, so an instance that already exists for
            // this activity is returned and the factory's id and type are not used.
            viewModel = ViewModelProvider(activity, viewModelFactory)[ProfileFeedViewModel::class.java]
        } else {
            // In this branch viewModel stays unassigned, even though initFeedViews reads it.
            activity.showToast("Could not load profile ID or type.")

            AppLogger.logInfo(
                "Could not load profile ID or type. arguments == null -> ${arguments == null}"
            )
        }
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<ProfileActivityBinding>(
            inflater,
            R.layout.fragment_profile_feed,
            container,
            false
        )
        // The back handler is bound to the host activity, which may be null here.
        binding.presenter = ProfileActivity.BackClickHandler(activity)
        return binding.root
    }

    /**
     * Delegates to the CardStreamBinder default and returns the same view it was given.
     * initFeedViews passes the FrameLayout container, not the inflated stream layout.
     */
    fun bindStream(
        context: Context,
        streamView: View,
        data: LiveData<List<Card>>?,
        isLoading: LiveData<Boolean>?,
        cardDetailStarter: BaseSummaryCard.CardStarter,
        fragment: Fragment
    ): View {
        super.bindCardStream(
            context,
            streamView,
            data,
            isLoading,
            cardDetailStarter,
            fragment
        )
        return streamView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        setupToolbar()
        initFeedViews(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing this lets setupToolbar install the new view's toolbar after the view is
        // recreated.
        actionBar = null
    }

    private fun initFeedViews(context: Context) {
        val feedContent = requireView().findViewById<FrameLayout>(R.id.feed_content)

        // attachToRoot is false, so the layout picks up the container's layout params and is then
        // added explicitly.
        val streamView =
            layoutInflater.inflate(R.layout.profile_stream, feedContent, false)
        feedContent.addView(streamView)

        // Because a root is passed, this layout attaches itself to feedContent. It is added after
        // the stream, so the FrameLayout draws it on top.
        layoutInflater.inflate(R.layout.profile_no_items, feedContent)
        bindStream(
            context,
            feedContent,
            viewModel.cards,
            viewModel.isLoading,
            cardDetailStarter,
            this
        )

        // The refresh layout is searched for inside feedContent, so it must come from one of the
        // two layouts inflated above.
        feedContent.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            viewModel.refreshCards()
        }
    }

    /**
     * Returns null without styling when no action bar is installed.
     */
    private fun updateToolbar() = actionBar?.run {
        // These are the current LiveData values. Either may be null, for example before a first
        // value is set, and then that part of the styling is skipped.
        val color = AppState.getCombinedPrimaryColor().value
        val textColor = AppState.getTintColor().value
        if (color != null) {
            setBackgroundDrawable(ColorDrawable(color))
        }

        // The built-in title is hidden and replaced by the title view in the layout.
        setDisplayShowTitleEnabled(false)
        requireView().findViewById<TextView>(R.id.title_on_toolbar).text = getString(R.string.my_feed)
        if (textColor != null) {
            requireView().findViewById<TextView>(R.id.title_on_toolbar).setTextColor(textColor)
        }
    }

    private fun setupToolbar() {
        // The toolbar is installed as the support action bar only once per view; later calls just
        // restyle it.
        if (actionBar == null) {
            (activity as? AppCompatActivity)?.setSupportActionBar(
                requireView().findViewById(
                    R.id.feed_toolbar
                )
            )
            actionBar = (activity as? AppCompatActivity)?.supportActionBar
        }
        updateToolbar()
    }
}
