package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class BooleanTypeObserver(
    private val leaderboardItems: MediatorLiveData<List<RankingItem>>,
    private val viewModel: TrackerViewModel
) : Observer<Boolean?> {
    override fun onChanged(isTeamActivity: Boolean?) {
        // On a flag change, rebuilds the items from both leaderboards and the unit as they
        // currently stand. Any of them may be null.
        leaderboardItems.value = TrackerViewModel.buildLeaderboardItemsFor(
            viewModel, isTeamActivity, viewModel.top20Leaderboard.value,
            viewModel.teamLeaderboard.value, viewModel.amountUnit.value
        )
    }
}
