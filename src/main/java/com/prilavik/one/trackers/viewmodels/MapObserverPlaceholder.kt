/*
 * Rebuilds the team entries when the leaderboard changes, pairing it with the current amount unit;
 * LeaderboardNameObserver handles changes to the string input.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.Leaderboard

class LeaderboardObserver(
    private val items: MediatorLiveData<List<TrackerViewModel.LeaderboardItem>?>,
    private val viewModel: TrackerViewModel
) : Observer<Leaderboard?> {
    override fun onChanged(input: Leaderboard?) {
        items.value = viewModel.buildTeamEntries(input, viewModel.amountUnit.value)
    }
}
