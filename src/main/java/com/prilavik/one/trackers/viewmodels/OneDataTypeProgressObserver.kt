/*
 * Recomputes the completed flag when the content type changes, using the view model's current
 * activity progress and rounded percent; other observers handle those two inputs.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.OneDataType

class OneDataTypeProgressObserver(
    private val progressStatus: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
) : Observer<OneDataType?> {
    override fun onChanged(type: OneDataType?) {
        progressStatus.value =
            viewModel.computeCompleted(viewModel.activityProgress.value, type, viewModel.roundedPercent.value)
    }
}
