/*
 * Hosts the tabbed detail screen for one tracker, identified by a Uri extra and a card id extra.
 * It builds the activity-scoped TrackerViewModel, which the tab fragments later fetch from this
 * activity. The ViewModel's tabs LiveData drives the pager adapter, so both pages and titles
 * follow that list. Callbacks set on the ViewModel open the completion dialog or the get-started
 * dialog, and its error path shows a dialog that closes the screen.
 */
package com.prilavik.one.trackers.view.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.prilavik.one.mytemobile.R
import com.prilavik.one.binding.ActivityTrackerBinding
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.trackers.viewmodels.TrackerViewModel

class TrackerActivity : BaseActivity(), TrackerCompletedFragment.Listener {

    private lateinit var trackerUri: Uri
    private lateinit var viewModel: TrackerViewModel

    /**
     * Both actions from TrackerCompletedFragment close the activity, whichever button the user
     * picks.
     */
    override fun onPrimaryAction() {
        finish()
    }

    override fun onSecondaryAction() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only request code 18742 reloads tracker data; its result code and data are ignored,
            // and every other code goes to the base class.
            18742 -> viewModel.reloadTrackerData()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<ActivityTrackerBinding>(
            this,
            R.layout.activity_tracker
        )

        // A missing Uri extra throws before the ViewModel is built, so the screen cannot open
        // without one; the card id below instead falls back to 0 when absent.
        trackerUri = intent?.getParcelableExtra("com.prilavik.one.PARTNER_URI") ?: throw IllegalStateException("Need to set tracker Uri intent extra for TrackerActivity first")

        val trackerId = intent?.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", 0L) ?: 0L

        val factory =
            TrackerViewModel.Factory(application, trackerUri, trackerId)
        // The fragments ask this activity's store for the same ViewModel class, so they receive
        // this instance, and their factory is only used if none exists yet.
        viewModel = ViewModelProvider(this, factory).get(TrackerViewModel::class.java)

        // Sets each directly attached fragment's visible hint to true, and to false on detach. The
        // false flag limits this to fragments of this manager, and the callback unregisters itself
        // on the first detach it sees.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
                super.onFragmentAttached(fm, f, context)
                f.userVisibleHint = true
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                super.onFragmentDetached(fm, f)
                f.userVisibleHint = false
                supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)

            }

        }, false)

        // The lambda is the error handler: it shows a dialog whose OK button finishes the
        // activity.
        viewModel.setupObservers(this) {
            AlertDialog.Builder(this).run {
                setTitle(R.string.error_text)
                setMessage(getString(R.string.tracker_error_message))
                setPositiveButton(R.string.ok_text) { _, _ ->
                    finish()
                }
                show()
            }
        }

        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)

        // Set up the ViewPager with the sections adapter.
        val adapter = TrackerTabsAdapter(supportFragmentManager, trackerId)
        // Each non-null tab list replaces the adapter's items; TabsObserver ignores null.
        viewModel.tabs.observe(this, TabsObserver(adapter))

        val viewPager: ViewPager = findViewById(com.prilavik.one.R.id.tabs_view_pager)
        viewPager.adapter = adapter

        val tabs: TabLayout = findViewById(com.prilavik.one.R.id.tabs)
        // Tab titles come from the adapter's getPageTitle, so they follow the same list as the
        // pages.
        tabs.setupWithViewPager(viewPager)

        val cardId = trackerId
        // Shows the completion dialog with the card id and the reward value read when the goal is
        // reached.
        viewModel.goalReachedCallback = {
            TrackerCompletedFragment.newInstance(cardId, viewModel.getRewardValue()).show(supportFragmentManager, "TrackerCompletedFragment")
        }

        viewModel.joinActivityCallback = {
            showGetStartedFragment(cardId)
        }
    }

    private fun showGetStartedFragment(cardId: Long) {
        // The tag lookup stops repeated join callbacks from stacking a second get-started dialog.
        if(supportFragmentManager.findFragmentByTag("TrackerGetStartedFragment") == null) {
            TrackerGetStartedFragment.newInstance(trackerUri, cardId).show(supportFragmentManager, "TrackerGetStartedFragment")
        }
    }

    /**
     * It is an inner class so it can read trackerUri and getString from the activity; the behavior
     * flag resumes only the page in view.
     */
    internal inner class TrackerTabsAdapter(
        fragmentManager: FragmentManager,
        private val cardId: Long
    ) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private var items = listOf<TrackerViewModel.TrackerTab>()

        /**
         * Each tab kind creates a new fragment with the same Uri and card id, and the when covers
         * all three TrackerTab values.
         */
        override fun getItem(position: Int) = when (items[position]) {
            TrackerViewModel.TrackerTab.OVERVIEW -> TrackerOverviewFragment.newInstance(trackerUri, cardId)
            TrackerViewModel.TrackerTab.DESCRIPTION -> TrackerDescriptionFragment.newInstance(trackerUri, cardId)
            TrackerViewModel.TrackerTab.LEADERBOARD -> TrackerLeaderboardFragment.newInstance(trackerUri, cardId)
        }

        /**
         * POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged.
         * For example, if the list shrinks from three tabs to two, no fragment stays at an old
         * position.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (items[position]) {
                TrackerViewModel.TrackerTab.OVERVIEW -> getString(R.string.tracker_overview)
                TrackerViewModel.TrackerTab.DESCRIPTION -> getString(R.string.tracker_description)
                TrackerViewModel.TrackerTab.LEADERBOARD -> getString(R.string.tracker_leaderboard)
            }
        }

        override fun getCount() = items.size

        internal fun setItems(value: List<TrackerViewModel.TrackerTab>) {
            this.items = value
            notifyDataSetChanged()
        }

    }

    private class TabsObserver(private val adapter: TrackerTabsAdapter) : Observer<List<TrackerViewModel.TrackerTab>?> {
        override fun onChanged(list: List<TrackerViewModel.TrackerTab>?) {
            list ?: return
            adapter.setItems(list)
        }
    }
}
