/*
 * Returns the adapter position of the view PagerSnapHelper would snap to, or NO_POSITION when the
 * list has no layout manager or no snap view.
 */
package com.prilavik.one.trackers.view.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

class WeekSnapHelper : PagerSnapHelper() {
    fun findSnapPosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION

        val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION

        return layoutManager.getPosition(snapView)
    }
}
