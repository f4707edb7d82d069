package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class TeamListObserver(
    private val mediator: MediatorLiveData<List<Double>>,
    private val viewModel: TrackerViewModel,
) : Observer<List<CalendarWeekViewModel>?> {
    override fun onChanged(list: List<CalendarWeekViewModel>?) {
        with(viewModel) {
            // Recomputes daily values from the new weeks and the current progress entries.
            // ActivityListObserver writes to the same mediator when the progress list changes.
            mediator.value = calculateWeekTotals(list, dailyValues.value)
        }
    }
}
