/*
 * Discover tab: a MiniSummaryAdapter list of category groups fed by the activity-scoped
 * MainViewModel. categoryGroups pushes new data into the adapter, and cardsLoadingFlag drives the
 * swipe spinner. A pull to refresh starts a timing and asks the view model to reload activities;
 * the spinner stops when the flag turns false.
 */
package com.prilavik.one.main.view.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.activities.viewholder.MiniSummaryAdapter
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.TimingTracker

class DiscoverFragment : MainActivityFragment() {

    override val layoutId: Int = R.layout.fragment_discover
    override val listViewId: Int = R.id.mini_summary_streams
    override val swipeLayoutId: Int = R.id.swipe_layout
    override lateinit var adapter: MiniSummaryAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null emission is ignored, so the adapter keeps its previous cards.
        mainViewModel.categoryGroups.observe(viewLifecycleOwner, Observer { groups ->
            if (groups != null) adapter.setCards(groups)
        })
        // A null flag counts as not refreshing.
        mainViewModel.cardsLoadingFlag.observe(viewLifecycleOwner, Observer { flag ->
            setIsRefreshing(flag == true)
        })
    }

    override fun setupAdapter() {
        adapter = MiniSummaryAdapter(context as BaseActivity, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by the base class's data observer on each count change. With zero items the list is
     * hidden and the no-items text is shown.
     */
    override fun updateEmptyState() {
        val haveItems = adapter.itemCount > 0
        requireView().apply {

            findViewById<RecyclerView>(R.id.mini_summary_streams).visibility =
                if (haveItems) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.no_items_view).visibility =
                if (haveItems) View.GONE else View.VISIBLE
        }
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.mini_summary_streams).scrollToPosition(0)
    }

    override fun onRefresh() {
        TimingTracker.start(Timing.action_discoverTab)
        mainViewModel.refreshActivities()
    }
}
