/*
 * Recomputes the tracked value when the data type changes. It passes the new type with the current
 * recurrence, total progress, daily totals, selected count and my score.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.OneDataType

class RecurrenceObserver(
    private val containerStatus: MediatorLiveData<Double>,
    private val viewModel: TrackerViewModel
) : Observer<OneDataType?> {
    override fun onChanged(dataType: OneDataType?) {
        with(viewModel) {
            containerStatus.value = calculateTrackedValue(
                dataType, recurrence.value, totalProgress.value,
                dailyTotals.value, selectedCount.value, myScore.value
            )
        }
    }
}
