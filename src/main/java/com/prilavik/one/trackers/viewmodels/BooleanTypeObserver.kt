/*
 * Rebuilds the leaderboard items when the team-activity flag changes. It passes the new flag with
 * the current top-20 leaderboard, team leaderboard and amount unit.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class BooleanTypeObserver(
    private val leaderboardItems: MediatorLiveData<List<TrackerViewModel.LeaderboardItem>?>,
    private val viewModel: TrackerViewModel
) : Observer<Boolean?> {
    override fun onChanged(isTeamActivity: Boolean?) {
        leaderboardItems.value = viewModel.buildLeaderboardEntries(
            isTeamActivity, viewModel.top20Leaderboard.value,
            viewModel.teamLeaderboard.value, viewModel.amountUnit.value
        )
    }
}
