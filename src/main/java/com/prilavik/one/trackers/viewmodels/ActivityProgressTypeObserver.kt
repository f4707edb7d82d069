/*
 * Recomputes the completed flag when activity progress changes. It passes the new progress along
 * with the view model's current content type and rounded percent.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.trackers.models.ActivityProgress

class ActivityProgressTypeObserver(
    private val progressStatus: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
) : Observer<ActivityProgress?> {
    override fun onChanged(activityProgress: ActivityProgress?) {
        progressStatus.value = viewModel.computeCompleted(
            activityProgress, viewModel.contentType.value,
            viewModel.roundedPercent.value
        )
    }
}
