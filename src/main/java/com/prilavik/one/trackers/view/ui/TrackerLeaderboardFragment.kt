/*
 * Shows a tracker's leaderboard ranking in a RecyclerView on one tab of the tracker screen.
 * newInstance stores the tracker Uri and card id as arguments, and onCreateView inflates the
 * binding. onActivityCreated binds the activity-scoped TrackerViewModel and forwards each non-null
 * leaderboardEntries value to a RankingAdapter.
 */
package com.prilavik.one.trackers.view.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.R
import com.prilavik.one.adapters.RankingAdapter
import com.prilavik.one.binding.FragmentTrackerLeaderboardBinding
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.trackers.viewmodels.TrackerViewModel

class TrackerLeaderboardFragment : BaseFragment() {

    private lateinit var viewModel: TrackerViewModel
    private lateinit var binding: FragmentTrackerLeaderboardBinding

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity ?: return

        val args = arguments ?: throw IllegalStateException("Need to set arguments for TrackerLeaderboardFragment first")
        val partnerActivityUri: Uri = args.getParcelable("com.prilavik.one.PARTNER_URI")
            ?: throw IllegalStateException("No partner activity Uri set for TrackerLeaderboardFragment")
        // A missing card id reads as 0; only the Uri is required.
        val cardId = args.getLong("com.prilavik.one.CARD_ID")
        val factory =
            TrackerViewModel.Factory(
                activity.application,
                partnerActivityUri,
                cardId
            )
        viewModel = ViewModelProvider(activity, factory).get(TrackerViewModel::class.java)

        // binding is assigned in onCreateView, which runs before onActivityCreated, so it is
        // already set here.
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this

        val rankingAdapter = RankingAdapter(this)
        binding.root.findViewById<RecyclerView>(R.id.team_list).apply {
            this.adapter = rankingAdapter
            this.layoutManager = LinearLayoutManager(activity)
        }
        // Null emissions are skipped, so the list keeps its last entries until a non-null list
        // arrives; viewLifecycleOwner ties updates to the view's lifetime.
        viewModel.leaderboardEntries.observe(viewLifecycleOwner, Observer { entries ->
            entries ?: return@Observer
            rankingAdapter.submitEntries(entries)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTrackerLeaderboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {
        fun newInstance(trackerUri: Uri, cardId: Long): TrackerLeaderboardFragment {
            val args = Bundle()
            args.putParcelable(
                "com.prilavik.one.PARTNER_URI",
                trackerUri
            )
            // These keys must match the ones read in onActivityCreated.
            args.putLong("com.prilavik.one.CARD_ID", cardId)

            val fragment = TrackerLeaderboardFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
