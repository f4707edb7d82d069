/*
 * Rebuilds the team-size text when the team entry list changes, combining it with the current
 * social tracking; SocialTrackingObserver handles the other input.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class SocialTrackingListObserver(
    private val text: MediatorLiveData<String?>,
    private val viewModel: TrackerViewModel
) : Observer<List<TrackerViewModel.LeaderboardItem>?> {
    override fun onChanged(teamEntries: List<TrackerViewModel.LeaderboardItem>?) {
        text.value = viewModel.createTeamSizeText(viewModel.socialTracking.value, teamEntries)
    }
}
