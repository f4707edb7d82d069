/*
 * Snaps a fling to the view that LinearSnapHelper's findSnapView picks and ignores the fling
 * velocity, so a fling never carries past that item.
 */
package com.prilavik.one.surveys.view.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

class SurveySnapHelper : LinearSnapHelper() {
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?,
                             velocityX: Int,
                             velocityY: Int): Int {
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return RecyclerView.NO_POSITION
        }

        // With no snap view, as in an empty list, the method returns NO_POSITION, the same result
        // as a layout manager that gives no scroll vectors.
        val centerView: View = findSnapView(layoutManager)
                ?: return RecyclerView.NO_POSITION

        val position = layoutManager.getPosition(centerView)

        return if (position == RecyclerView.NO_POSITION)
            RecyclerView.NO_POSITION
        else
            position

    }
}
