/*
 * Recomputes the completed flag when the rounded percent changes, combining it with the view
 * model's current activity progress and content type.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class IntegerProgressObserver(
    private val progressStatus: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
) : Observer<Int?> {
    override fun onChanged(percent: Int?) {
        progressStatus.value = viewModel.computeCompleted(
            viewModel.activityProgress.value,
            viewModel.contentType.value, percent
        )
    }
}
