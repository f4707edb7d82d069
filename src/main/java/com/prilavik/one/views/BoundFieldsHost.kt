/*
 * Keeps a list of views and callbacks that must be refreshed when the application's view model
 * changes. Callers register entries through the companion's add methods. refillBoundViews then
 * updates each view according to its type, and runs every callback after that. Both lists accept
 * duplicates, so an entry added twice is refreshed twice.
 */
package com.prilavik.one.views

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.prilavik.one.tabs.TabPagerAdapter
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.AppScreen
import com.prilavik.one.cards.view.ui.CardActionsWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Tracks bound views and refill callbacks and refreshes them from the
 * application's view model.
 */
interface BoundFieldsHost : CoroutineScope {
    val boundViews: MutableList<View>
    val refillCallbacks: MutableList<() -> Unit>
    val screen: AppScreen

    companion object BoundFieldsDelegate {
        fun addRefillCallback(host: BoundFieldsHost, callback: () -> Unit) {
            host.refillCallbacks.add(callback)
        }

        fun addBoundView(host: BoundFieldsHost, view: View) {
            host.boundViews.add(view)
        }

        /**
         * Runs in the host's coroutine scope and returns the Job. Views are handled in the order
         * they were added, and view types not listed in the when are skipped. A ViewPager's
         * adapter must be a TabPagerAdapter, or the cast throws.
         */
        fun refillBoundViews(host: BoundFieldsHost, cloudApplication: CloudApplication): Job =
            host.launch {
                val vm = cloudApplication.viewModel
                host.boundViews.forEach { v ->
                    when (v) {
                        is AppFieldLayout<*> -> v.viewModel = vm
                        is ViewPager -> (v.adapter as TabPagerAdapter).refreshVisibleTabs()
                        is CardActionsWrapper -> v.refreshActions()
                        is ScreenHeader -> v.setLocalizedTitle(cloudApplication, host.screen.getHeaderTitle())
                    }
                }
                // Runs only after every bound view has been updated, in the order the callbacks
                // were registered.
                host.refillCallbacks.forEach { it.invoke() }
            }
    }
}
