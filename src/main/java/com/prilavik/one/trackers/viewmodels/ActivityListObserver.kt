package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.ActivityProgress

class ActivityListObserver(
    private val mediator: MediatorLiveData<DailyValues>,
    private val viewModel: TrackerViewModel
) : Observer<List<ActivityProgress>?> {
    override fun onChanged(list: List<ActivityProgress>?) {
        // Recomputes daily values from the current available days and the new progress list.
        // TeamListObserver writes to the same mediator.
        mediator.value =
            TrackerViewModel.computeDailyValuesFor(viewModel, viewModel.availableDays.value, list)
    }
}
