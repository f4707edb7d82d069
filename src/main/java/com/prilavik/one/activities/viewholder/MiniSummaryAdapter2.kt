/*
 * A card list adapter that can show an extra summary row at the top, switched by the view model's
 * myPlanVisible. The summaryShown flag shifts adapter positions by one relative to card positions,
 * and each override below must read it the same way. View type 1 marks the summary row, whose
 * holder watches myPlanActivities and myPlanCachedVisible.
 */
package com.prilavik.one.activities.viewholder

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.main.viewmodels.MainViewModel
import com.prilavik.one.mytemobile.R

class MiniSummaryAdapter2(
    context: BaseActivity,
    private val fragment: Fragment,
    view: RecyclerView,
    starter: BaseSummaryCard.CardStarter
) : CardAdapter(context, view, starter, true) {

    private val viewModel = ViewModelProvider(context)[MainViewModel::class.java]
    /**
     * Changes only together with notifyItemInserted or notifyItemRemoved at 0, since the item
     * count is derived from it.
     */
    private var summaryShown = false

    init {
        // A null value counts as hidden.
        viewModel.myPlanVisible.observe(context, { onSummaryStateChanged(it == true) })
    }

    private fun onSummaryStateChanged(show: Boolean) {
        // Repeated values are ignored, so the row is never inserted or removed twice.
        if (summaryShown != show) {
            summaryShown = show
            if (show) {
                notifyItemInserted(0)
                // When the list is already at the top, it scrolls so the new row shows instead of
                // sitting above the visible cards.
                if (!recyclerView.canScrollVertically(-1)) {
                    scrollToTop()
                }
            } else {
                notifyItemRemoved(0)
            }
        }
    }

    // While shown, the summary row sits at position 0 and shifts every card by one
    override fun toCardIndex(i: Int): Int {
        super.toCardIndex(i)
        // With the summary shown, adapter position 3 maps to card 2.
        return i - if (summaryShown) 1 else 0
    }

    override fun toDataIndex(i: Int): Int {
        super.toDataIndex(i)
        // With the summary shown, card 2 maps to adapter position 3.
        return i + if (summaryShown) 1 else 0
    }

    override fun getItemCount(): Int = super.getItemCount() + if (summaryShown) 1 else 0
    /**
     * With the summary shown, position 0 is type 1 and position 1 takes the type of card 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && summaryShown) 1
        else super.getItemViewType(position - if (summaryShown) 1 else 0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ActivitiesViewHolder -> holder.observeCards(viewModel.myPlanActivities)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.mini_summary_listview_container, parent, false) as ViewGroup
            val summaryViewHolder = ActivitiesViewHolder(context, view, fragment, true, showMore = true)
            // Each created summary holder gets its own observer of myPlanCachedVisible, which
            // lives as long as the activity.
            viewModel.myPlanCachedVisible.observe(context, SummaryVisibilityObserver(summaryViewHolder))
            summaryViewHolder
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    private class SummaryVisibilityObserver(private val holder: ActivitiesViewHolder): Observer<Boolean?> {
        override fun onChanged(visible: Boolean?) {
            // Null is treated as false.
            holder.setNoActivitiesVisible(visible == true)
        }
    }
}
