/*
 * A shared observer that ignores every string value it receives.
 */
package com.prilavik.one.profile.view.ui

import androidx.lifecycle.Observer

object NoOpStringObserver : Observer<String?> {
    override fun onChanged(ignore: String?) = Unit
}
