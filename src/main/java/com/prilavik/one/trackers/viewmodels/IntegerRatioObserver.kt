/*
 * Recomputes the percent when the goal changes, passing the new goal and the current tracked value
 * to the view model's percent calculation.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class IntegerRatioObserver(
    private val timelineBarItems: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
) : Observer<Int?> {
    override fun onChanged(goal: Int?) {
        timelineBarItems.value = viewModel.calculatePercent(viewModel.trackedValue.value, goal)
    }
}
