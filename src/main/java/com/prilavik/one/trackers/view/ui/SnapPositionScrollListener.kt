/*
 * Turns raw scroll events into snap-position changes by asking WeekSnapHelper for the snapped item
 * on each onScrolled call. The callback is invoked only for a real position that differs from the
 * last one reported. lastSnapPosition starts at NO_POSITION, so the first real snap is always
 * reported.
 */
package com.prilavik.one.trackers.view.ui

import androidx.recyclerview.widget.RecyclerView

class SnapPositionScrollListener(
    private val snapHelper: WeekSnapHelper,
    private val onSnapPositionChangeListener: (Int) -> Unit
) : RecyclerView.OnScrollListener() {

    private var lastSnapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val snapPosition = snapHelper.findSnapPosition(recyclerView)

        if (isSnapPositionChanged(snapPosition)) {
            notifySnapPositionChange(snapPosition)
        }
    }

    private fun isSnapPositionChanged(snapPosition: Int): Boolean {
        return lastSnapPosition != snapPosition && snapPosition != RecyclerView.NO_POSITION
    }

    private fun notifySnapPositionChange(snapPosition: Int) {
        onSnapPositionChangeListener(snapPosition)

        lastSnapPosition = snapPosition
    }
}
