/*
 * Recomputes the percent when the tracked value changes, pairing it with the current goal;
 * IntegerRatioObserver handles changes to the goal.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class ProgressRatioObserver(
    private val timelineBarItems: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
) : Observer<Double?> {
    override fun onChanged(percentValue: Double?) {
        timelineBarItems.value = viewModel.calculatePercent(percentValue, viewModel.goalValue.value)
    }
}
