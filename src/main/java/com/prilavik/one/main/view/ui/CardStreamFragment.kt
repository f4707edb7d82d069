/*
 * Base for card-stream tabs that show a CardAdapter. The adapter's CardStarter forwards card
 * launches to this fragment's startActivityForResult, so results come back to the fragment rather
 * than to the activity.
 */
package com.prilavik.one.main.view.ui

import android.content.Intent
import android.os.Bundle
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.activities.viewholder.CardAdapter

abstract class CardStreamFragment : MainActivityFragment() {
    override lateinit var adapter: CardAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the base class has built the adapter in onCreateView, so the empty view
        // matches the initial item count.
        updateEmptyState()
    }

    override fun scrollToTop() {
        adapter.scrollToTop()
    }

    override fun setupAdapter() {
        adapter = CardAdapter(
            context as BaseActivity,
            recyclerView,
            object : BaseSummaryCard.CardStarter() {
                override fun startActivityForResult(intent: Intent, requestCode: Int) {
                    this@CardStreamFragment.startActivityForResult(intent, requestCode)
                }
            }
        )
    }

    override fun setSwipeEnabled(enabled: Boolean) {
        super.setSwipeEnabled(enabled)
        adapter.refresh(enabled)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
