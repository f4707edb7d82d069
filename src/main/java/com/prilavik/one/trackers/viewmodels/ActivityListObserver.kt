/*
 * Recomputes the week totals whenever the progress entry list changes, combining the new list with
 * the view model's current available days.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.ProgressEntry

class ActivityListObserver(
    private val mediator: MediatorLiveData<List<Double>>,
    private val viewModel: TrackerViewModel
) : Observer<List<ProgressEntry>?> {
    override fun onChanged(list: List<ProgressEntry>?) {
        mediator.value =
            viewModel.calculateWeekTotals(viewModel.availableDays.value, list)
    }
}
