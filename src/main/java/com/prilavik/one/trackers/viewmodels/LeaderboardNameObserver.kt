/*
 * Rebuilds the team entries when the observed string changes, passing the new string with the
 * current leaderboard to the team-entry builder.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class LeaderboardNameObserver(
    private val items: MediatorLiveData<List<TrackerViewModel.LeaderboardItem>?>,
    private val viewModel: TrackerViewModel
) : Observer<String?> {
    override fun onChanged(name: String?) {
        items.value = viewModel.buildTeamEntries(viewModel.leaderboard.value, name)
    }
}
