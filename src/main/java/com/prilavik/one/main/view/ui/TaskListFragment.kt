/*
 * Shows the task cards held by the shared main view model, with a placeholder when there are none.
 * Observers added once the activity exists push the card list into the adapter and the refreshing
 * flag into the swipe spinner. Pull-to-refresh only asks the view model to refresh; new data
 * arrives through those observers. updateEmptyState switches between the list and the placeholder
 * based on the adapter's item count.
 */
package com.prilavik.one.main.view.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.prilavik.one.mytemobile.R

class TaskListFragment : CardStreamFragment() {

    /**
     * The text and icon are set on each access; null while the fragment has no view.
     */
    private val noTasksView
        get() = view?.findViewById<TextView>(com.prilavik.one.R.id.no_items_view)?.also {
            it.setText(R.string.tasks_no_cards)
            it.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_tasks, 0, 0)
        }

    override val layoutId: Int
        get() = R.layout.fragment_tasks

    override val swipeLayoutId: Int
        get() = R.id.tasks_swipe_layout

    override val listViewId: Int
        get() = R.id.TaskListView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tied to viewLifecycleOwner, so observers stop when the view is destroyed; a null list is
        // treated as no cards.
        mainViewModel.cards.observe(viewLifecycleOwner, Observer {
            adapter.setCards(it ?: emptyList())
        })

        mainViewModel.refreshing.observe(viewLifecycleOwner, Observer {
            // A null value counts as not refreshing.
            setIsRefreshing(it == true)
        })
    }

    /**
     * Each access to noTasksView sets its text and icon again, and the safe calls skip it when
     * there is no view.
     */
    override fun updateEmptyState() {
        if (adapter.itemCount > 0) {
            noTasksView?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            noTasksView?.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    override fun onRefresh() = mainViewModel.refresh()
}
