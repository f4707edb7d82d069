package com.prilavik.one.common.base

import com.microsoft.appcenter.analytics.Analytics

import java.util.HashMap

open class BaseDialogFragment : androidx.fragment.app.c() {

    // Reports the fragment's class name to analytics
    override fun c2(hidden: Boolean) {
        // Reports only when the argument is true; false is ignored.
        if (hidden)
            Analytics.O(this.javaClass.simpleName)

    }

    override fun V0() {
        super.V0()
        clearViews()
    }

    // View cache, emptied when the fragment's view goes away
    private var viewCache: HashMap<*, *>? = null

    /**
     * A null cache is skipped.
     */
    open fun clearViews() {
        viewCache?.clear()
    }

}
