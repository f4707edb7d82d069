package com.prilavik.one.auth.view.ui

import androidx.fragment.app.Fragment

/**
 * Cleaner way to pass result on to activity.
 * See for example: [TermsFragment].
 *
 */
interface FragmentResultListener {
    /**
     * Defaults report success with code 0. Decline and close send false.
     */
    fun fragmentResult(fragment: Fragment, value: Boolean = true, code: Int = 0)
}
