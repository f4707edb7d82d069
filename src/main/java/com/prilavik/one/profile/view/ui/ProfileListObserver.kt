/*
 * Forwards every non-null settings list emitted by the observed LiveData to the adapter's
 * updateSettings. Null emissions are dropped, so the adapter keeps its current rows.
 */
package com.prilavik.one.profile.view.ui

import androidx.lifecycle.Observer
import com.prilavik.one.profile.adapters.EditProfileAdapter
import com.prilavik.one.profile.viewmodels.EditProfileViewModel

internal class ProfileListObserver(private val adapter: EditProfileAdapter) : Observer<List<EditProfileViewModel.SettingItem>?> {
    override fun onChanged(list: List<EditProfileViewModel.SettingItem>?) {
        submitItems(list)
    }

    fun submitItems(list: List<EditProfileViewModel.SettingItem>?) {
        list?.let {
            adapter.updateSettings(it)
        }
    }
}
