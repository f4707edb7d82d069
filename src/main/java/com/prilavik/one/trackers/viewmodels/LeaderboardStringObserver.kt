/*
 * Recreates my ranking item when the unit string changes, passing the new unit with the view
 * model's current top-20 leaderboard and own entry.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class LeaderboardStringObserver(
    private val leaderboardItems: MediatorLiveData<TrackerViewModel.LeaderboardItem?>,
    private val viewModel: TrackerViewModel
) : Observer<String?> {
    override fun onChanged(unit: String?) {
        leaderboardItems.value = viewModel.createMyRanking(
            viewModel.top20Leaderboard.value,
            viewModel.myEntry.value, unit
        )
    }
}
