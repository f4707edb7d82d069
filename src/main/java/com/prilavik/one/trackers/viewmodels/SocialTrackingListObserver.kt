package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.SocialTracking

class SocialTrackingListObserver(
    private val text: MediatorLiveData<String?>,
    private val viewModel: TrackerViewModel
) : Observer<List<SocialTracking>?> {
    override fun onChanged(teamEntries: List<SocialTracking>?) {
        // An entry change reuses the current social tracking. Both observers write to the same
        // text mediator.
        text.value = TrackerViewModel.teamSizeTextFor(viewModel, viewModel.socialTracking.value, teamEntries)
    }
}
