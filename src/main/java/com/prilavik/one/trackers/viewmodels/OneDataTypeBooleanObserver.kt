package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.OneDataType

class OneDataTypeBooleanObserver(
    private val isTrackable: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
) : Observer<OneDataType?> {
    override fun onChanged(type: OneDataType?) {
        // A type change reuses the current completed flag, which may be null.
        isTrackable.value = viewModel.computeCanTrackAgain(viewModel.isCompleted.value, type)
    }
}
