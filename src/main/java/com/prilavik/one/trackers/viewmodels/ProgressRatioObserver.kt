package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class ProgressRatioObserver(
    private val timelineBarItems: MediatorLiveData<List<TimelineBarItem>>,
    private val viewModel: TrackerViewModel
) : Observer<Double?> {
    override fun onChanged(percentValue: Double?) {
        // Pairs the new percent with the current goal. IntegerRatioObserver fills the same list
        // when the goal changes.
        timelineBarItems.value = TrackerViewModel.percentOfFor(viewModel, percentValue, viewModel.goalValue.value)
    }
}
