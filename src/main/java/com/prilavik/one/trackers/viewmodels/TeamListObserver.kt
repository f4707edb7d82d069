package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.SocialTracking

class TeamListObserver(
    private val mediator: MediatorLiveData<DailyValues>,
    private val viewModel: TrackerViewModel,
) : Observer<List<SocialTracking>?> {
    override fun onChanged(list: List<SocialTracking>?) {
        with(viewModel) {
            // Recomputes daily values from the new team list and the current progress entries.
            // ActivityListObserver writes to the same mediator when the progress list changes.
            mediator.value = TrackerViewModel.computeDailyValuesFor(viewModel, list, progressEntries.value)
        }
    }
}
