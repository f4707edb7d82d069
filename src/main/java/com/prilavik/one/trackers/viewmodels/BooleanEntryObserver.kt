/*
 * Recomputes my score when the team-activity flag changes, pairing the new flag with the view
 * model's current own entry.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class BooleanEntryObserver(
    private val teamViewItems: MediatorLiveData<Double?>,
    private val viewModel: TrackerViewModel
) : Observer<Boolean?> {
    override fun onChanged(isTeamActivity: Boolean?) {
        teamViewItems.value = viewModel.calculateMyScore(isTeamActivity, viewModel.myEntry.value)
    }
}
