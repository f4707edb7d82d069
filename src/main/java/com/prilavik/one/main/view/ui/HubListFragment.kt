/*
 * Home hub tab: a card stream backed by MiniSummaryAdapter2. Cards come from cardsLiveData, which
 * by default is the view model's activitiesList, and a loading flag drives the swipe spinner. A
 * pull to refresh starts two timings and refreshes the hub. On resume, an offline device gets a
 * toast unless offline mode is on.
 */
package com.prilavik.one.main.view.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.app.Card
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.activities.viewholder.MiniSummaryAdapter2
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.utils.showToast

open class HubListFragment : CardStreamFragment() {
    override val layoutId: Int = R.layout.fragment_hub
    override val swipeLayoutId: Int = R.id.hub_swipe_layout
    override val listViewId: Int = R.id.hub_list_view

    /**
     * Open and lazy so a subclass can supply another source. It is first read in
     * onActivityCreated, after mainViewModel has been set in onViewCreated.
     */
    protected open val cardsLiveData: LiveData<List<Card>> by lazy { mainViewModel.activitiesList }

    /**
     * The text and icon are set on each access; null while the fragment has no view.
     */
    private val noCardsView: TextView?
        get() = view?.findViewById<TextView>(R.id.no_items_view)?.apply {
            setText(R.string.hub_no_cards)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_cards, 0, 0)
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // A null list clears the adapter rather than keeping stale cards.
        cardsLiveData.observe(viewLifecycleOwner, Observer { list ->
            adapter.setCards(list.orEmpty())
        })
        mainViewModel.activitiesLoadingFlag.observe(viewLifecycleOwner, Observer { flag ->
            setIsRefreshing(flag == true)
        })
    }

    override fun onResume() {
        super.onResume()
        if (!(activity as MainActivity).isOnline()) {
            // Only an explicit true suppresses the toast; a null or false value shows it.
            if (AppState.getOfflineEnabled().value != true) {
                activity?.let {
                    it.showToast(
                        R.string.internet_connect_bad
                    )
                }
            }
        }
    }


    /**
     * Reading noCardsView also reapplies its text and icon each time. When the fragment has no
     * view it is null, and only the list's visibility changes.
     */
    override fun updateEmptyState() {
        // Show or hide the NoCards view, based on the adapter item count
        if (adapter.itemCount > 0) {
            noCardsView?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            noCardsView?.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    override fun setupAdapter() {
        // Unlike CardStreamFragment's adapter, this one also receives the fragment itself.
        adapter = MiniSummaryAdapter2(
            context as BaseActivity,
            this,
            recyclerView,
            object : BaseSummaryCard.CardStarter() {
                override fun startActivityForResult(intent: Intent, requestCode: Int) {
                    this@HubListFragment.startActivityForResult(intent, requestCode)
                }
            }
        )
    }

    override fun onRefresh() {
        TimingTracker.start(Timing.action_homeTabUpdates)
        TimingTracker.start(Timing.action_homeTabActivities)
        mainViewModel.refreshHub()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
