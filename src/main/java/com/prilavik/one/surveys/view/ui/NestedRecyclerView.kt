package com.prilavik.one.surveys.view.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.NestedScrollingParent
import androidx.recyclerview.widget.RecyclerView

class NestedRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), NestedScrollingParent {

    private var nestedScrollTarget: View? = null
    private var nestedConsumed = false // target consumed vertical scroll
    private var nestedUnconsumed = false // target left vertical scroll unconsumed
    private var dispatchingTouch = false

    // While a nested child scrolls, dispatch again if the event was not handled
    // or the child left vertical scroll unconsumed.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val prevTarget = nestedScrollTarget
        if (prevTarget != null) dispatchingTouch = true
        var handled = super.dispatchTouchEvent(ev)
        if (prevTarget != null) {
            dispatchingTouch = false
            if (!handled || nestedUnconsumed) {
                // The child asks again not to be intercepted once a parent took its scroll (the
                // nested scroll API counts this list as one that took all of it): this list may now
                super.requestDisallowInterceptTouchEvent(false)
                handled = super.dispatchTouchEvent(ev)
            }
        }
        return handled
    }

    /**
     * Interception is off only during the first pass of dispatchTouchEvent; otherwise it follows
     * RecyclerView.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean =
            !dispatchingTouch && super.onInterceptTouchEvent(e)

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        // Only the target accepted in onNestedScrollAccepted counts. Once it has consumed, later
        // callbacks matter only if they report leftover vertical scroll.
        if (target == nestedScrollTarget && (!nestedConsumed || dyUnconsumed != 0)) {
            if (dyConsumed != 0) {
                nestedConsumed = true
                nestedUnconsumed = false
            } else if (dyConsumed == 0 && dyUnconsumed != 0) {
                nestedUnconsumed = true
                // The child hit its edge, so ancestors of the target, this list among them, may
                // intercept again.
                target.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        // Only vertical nested scrolls set up tracking; other axes still reach super.
        if (axes and SCROLL_AXIS_VERTICAL != 0) {
            nestedScrollTarget = target
            nestedConsumed = false
            nestedUnconsumed = false
        }
        super.onNestedScrollAccepted(child, target, axes)
    }

    /**
     * Clearing the target ends the second dispatch pass in dispatchTouchEvent.
     */
    override fun onStopNestedScroll(child: View) {
        nestedScrollTarget = null
        nestedConsumed = false
        nestedUnconsumed = false
    }


    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and SCROLL_AXIS_VERTICAL != 0

    }
}
