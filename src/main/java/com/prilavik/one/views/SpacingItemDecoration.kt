package com.prilavik.one.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Add spacing between horizontal items, not at the start, and optionally not at the end
 */
class SpacingItemDecoration(private val spacing: Int, private var skipLastItem: Boolean) : RecyclerView.ItemDecoration() {
    /**
     * Adds left spacing only, so each gap sits before an item and the first item never gets one.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) return
        parent.layoutManager?.let {
            val len = it.itemCount - 1
            // With 5 items, len is 4, so item 4 gets no gap. Without a layout manager, the last
            // item is spaced like any other.
            if (skipLastItem && position == len) return
        }
        outRect.left = spacing
    }
}
