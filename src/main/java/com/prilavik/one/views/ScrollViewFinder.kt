package com.prilavik.one.views

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * Navigates up the view hierarchy to find the enclosing NestedScrollView.
 */
internal class ScrollViewFinder(private val view: DelegatedMapView) : () -> NestedScrollView? {
    override fun invoke(): NestedScrollView? {
        var parent: View? = view
        // The view itself counts if it is a NestedScrollView. The walk stops at the first match or
        // at the topmost parent.
        while (parent !is NestedScrollView && parent?.parent != null) {
            parent = parent.parent as? View
        }
        // Returns null when no ancestor is a NestedScrollView.
        return parent as? NestedScrollView
    }
}
