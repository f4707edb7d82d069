package com.prilavik.one.common.base

import androidx.fragment.app.DialogFragment
import com.microsoft.appcenter.analytics.Analytics

import java.util.HashMap

open class BaseDialogFragment : DialogFragment() {

    // Reports the fragment's class name to analytics
    override fun onHiddenChanged(hidden: Boolean) {
        // Reports only when the argument is true; false is ignored.
        if (hidden)
            Analytics.trackEvent(this.javaClass.simpleName)

    }

    override fun onDestroyView() {
        super.onDestroyView()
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
