/*
 * Recomputes my score when my leaderboard entry changes, pairing it with the current team-activity
 * flag; BooleanEntryObserver handles changes to that flag.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.LeaderboardEntry

class LeaderboardEntryObserver(
    private val teamViewItems: MediatorLiveData<Double?>,
    private val viewModel: TrackerViewModel
) : Observer<LeaderboardEntry?> {
    override fun onChanged(leaderboardEntry: LeaderboardEntry?) {
        teamViewItems.value =
            viewModel.calculateMyScore(viewModel.isTeamActivity.value, leaderboardEntry)
    }
}
