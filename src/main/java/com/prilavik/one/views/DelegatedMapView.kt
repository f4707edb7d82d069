/*
 * A map view that creates itself and hands the loaded GoogleMap to a MapDelegate owned by this
 * view. On touch down and up it asks the nearest enclosing NestedScrollView not to intercept
 * events, so drags on the map move the map rather than the scrolling parent.
 */
package com.prilavik.one.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import androidx.core.widget.NestedScrollView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.prilavik.one.utils.MapDelegate

class DelegatedMapView(context: Context, attributeSet: AttributeSet) : MapView(context, attributeSet),
    OnMapReadyCallback, MapDelegate.MapDelegateHost {

    private val delegate = MapDelegate(this)

    override fun getMapDelegate(): MapDelegate = delegate

    init {
        // Created with no saved state. The map is requested right after, and onMapReady forwards
        // it to the delegate.
        onCreate(null)
        getMapAsync(this)
    }

    private fun requestParentNoIntercept() {
        scrollParent?.requestDisallowInterceptTouchEvent(true)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        delegate.onMapReady(googleMap)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> requestParentNoIntercept()
            MotionEvent.ACTION_UP -> requestParentNoIntercept()
        }
        return super.dispatchTouchEvent(event)
    }

    // Nearest enclosing NestedScrollView, if any
    private val scrollParentLazy = lazy {
        // Walks up the parents. The result is cached on first use, so the ancestor found then is
        // kept even if the view is moved later.
        var current: ViewParent? = parent
        while (current != null && current !is NestedScrollView) {
            current = current.parent
        }
        // Null when no ancestor is a NestedScrollView, in which case touch handling asks nothing
        // of any parent.
        current as NestedScrollView?
    }
    private val scrollParent get() = scrollParentLazy.value
}
