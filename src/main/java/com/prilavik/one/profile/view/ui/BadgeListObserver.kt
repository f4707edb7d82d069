/*
 * Passes each badge list change, null included, to the adapter; nothing happens while the adapter
 * is null.
 */
package com.prilavik.one.profile.view.ui

import androidx.lifecycle.Observer
import com.prilavik.one.profile.adapters.ProfileListAdapter
import com.prilavik.one.profile.models.Badge

class BadgeListObserver (private val adapter: ProfileListAdapter?) : Observer<List<Badge>?> {
    override fun onChanged(badges: List<Badge>?) = adapter?.setBadges(badges) ?: Unit
}
