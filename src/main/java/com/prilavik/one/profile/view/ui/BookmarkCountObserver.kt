/*
 * Gives the adapter the size of each non-empty card list as the bookmark count and redraws all
 * rows; null or empty lists keep the old count.
 */
package com.prilavik.one.profile.view.ui

import androidx.lifecycle.Observer
import com.prilavik.one.app.Card
import com.prilavik.one.profile.adapters.ProfileListAdapter

class BookmarkCountObserver (private val adapter: ProfileListAdapter?) : Observer<List<Card>?> {
    override fun onChanged(feedCount: List<Card>?) {
        if (!feedCount.isNullOrEmpty()) {
            adapter?.setBookmarkCount(feedCount.size)
            adapter?.notifyDataSetChanged()
        }
    }
}
