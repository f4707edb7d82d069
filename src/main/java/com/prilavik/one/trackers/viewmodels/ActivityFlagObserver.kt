/*
 * Recomputes the trackable flag whenever the can-track flag changes, pairing the new value with
 * the view model's current content type.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class ActivityFlagObserver(
    private val isTrackable: MediatorLiveData<Boolean>,
    private val viewModel: TrackerViewModel
) : Observer<Boolean?> {
    override fun onChanged(canTrackNow: Boolean?) {
        isTrackable.value = viewModel.computeCanTrackAgain(canTrackNow, viewModel.contentType.value)
    }
}
