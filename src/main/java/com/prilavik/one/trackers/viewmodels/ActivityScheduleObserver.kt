package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.OneDataType

class ActivityScheduleObserver(
    private val isTrackable: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
) : Observer<OneDataType?> {
    override fun onChanged(type: OneDataType?) {
        // The result depends on type, the completed flag, selected date and distinct entries, and only a
        // type change triggers it here.
        isTrackable.value = viewModel.computeAlreadyTracked(
            type, viewModel.isCompleted.value, viewModel.selectedDate.value,
            viewModel.progressEntriesDistinct.value
        )
    }
}
