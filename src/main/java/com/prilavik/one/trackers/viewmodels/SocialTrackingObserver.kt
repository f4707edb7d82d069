/*
 * Rebuilds the team-size text when social tracking changes, combining it with the current team
 * entries, so either source refreshes the same text.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.SocialTracking

class SocialTrackingObserver(
    private val text: MediatorLiveData<String?>,
    private val viewModel: TrackerViewModel
) : Observer<SocialTracking?> {
    override fun onChanged(socialTracking: SocialTracking?) {
        text.value = viewModel.createTeamSizeText(socialTracking, viewModel.teamEntries.value)
    }
}
