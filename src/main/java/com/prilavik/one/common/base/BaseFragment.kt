package com.prilavik.one.common.base

import androidx.fragment.app.Fragment

import com.microsoft.appcenter.analytics.Analytics

import java.util.HashMap

open class BaseFragment : Fragment() {

    // Reports the fragment's class name to analytics
    override fun onHiddenChanged(hidden: Boolean) {
        // Nothing is reported when the argument is false.
        if (hidden)
            Analytics.trackEvent(this.javaClass.simpleName)

    }

    override fun onDestroyView() {
        // Superclass first, then clearViews, which subclasses may override.
        super.onDestroyView()
        clearViews()
    }

    // View cache, emptied when the fragment's view goes away
    private var viewCache: HashMap<*, *>? = null

    open fun clearViews() {
        viewCache?.clear()
    }
}
