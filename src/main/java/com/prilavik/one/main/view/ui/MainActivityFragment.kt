/*
 * Shared base for the main screen's list tabs. onCreateView inflates the subclass layout, sets up
 * the RecyclerView and its adapter, and wires pull to refresh to onRefresh. onViewCreated then
 * fetches the activity-scoped view models and keeps the spinner colours in step with the app's
 * primary and tint colours. A data observer calls updateEmptyState on adapter changes, and a
 * one-shot layout listener stops the app launch timing once the list has a size. Subclasses supply
 * the layout ids, the adapter and the refresh and empty-state logic.
 */
package com.prilavik.one.main.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.common.messages.ScopedViewModel
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.activities.viewholder.MainPagerAdapter
import com.prilavik.one.main.viewmodels.MainViewModel
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.views.BottomSpaceDecoration
import java.lang.ref.WeakReference

abstract class MainActivityFragment : BaseFragment(), MainPagerAdapter.TabReselectListener {

    /**
     * Created by setupAdapter during onCreateView; subclasses narrow the type with a lateinit
     * override.
     */
    protected abstract val adapter: RecyclerView.Adapter<*>
    protected abstract val layoutId: Int
    protected abstract val listViewId: Int
    protected abstract val swipeLayoutId: Int

    lateinit var swipeLayout: SwipeRefreshLayout

    /**
     * Set in onViewCreated, so it is not yet available in onCreateView or setupAdapter.
     */
    protected lateinit var mainViewModel: MainViewModel

    protected lateinit var prilavikViewModel: ScopedViewModel

    protected lateinit var recyclerView: RecyclerView

    /**
     * Extension on the primary colour. The scheme is set only once both colours are non-null, so
     * whichever LiveData emits second applies the pair.
     */
    private fun Int?.updateColors(color: Int?) {
        if (this != null && color != null) {
            swipeLayout.setColorSchemeColors(this, color)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(layoutId, container, false)
        recyclerView = layout.findViewById(listViewId)
        // Runs before swipeLayout is assigned below, so setupRecyclerView and setupAdapter must
        // not touch it.
        setupRecyclerView()
        recyclerView.addItemDecoration(BottomSpaceDecoration(ImageUtils.getDimenPixelSize(R.dimen.stream_margins)))
        swipeLayout = layout.findViewById(swipeLayoutId)
        swipeLayout.setOnRefreshListener { onRefresh() }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity as MainActivity?
            ?: throw IllegalStateException("Tried to create view for MainActivity in a detached state.")
        mainViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        prilavikViewModel = ViewModelProvider(activity).get(ScopedViewModel::class.java)
        // Swipe starts enabled only if the activity reported being online when the view was made.
        swipeLayout.isEnabled = activity.isOnline()
        AppState.getPrimaryColor().observe(viewLifecycleOwner, Observer { color -> // primary color
            color.updateColors(AppState.getTintColor().value)
        })
        AppState.getTintColor().observe(viewLifecycleOwner, Observer { color -> // secondary color
            AppState.getPrimaryColor().value.updateColors(color)
        })
    }

    fun setIsRefreshing(isRefreshing: Boolean) {
        swipeLayout.isRefreshing = isRefreshing
    }

    open fun setSwipeEnabled(enabled: Boolean) {
        swipeLayout.isEnabled = enabled
    }

    protected abstract fun setupAdapter()

    protected open fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter must exist before the observer is registered and before it is attached to
        // the list.
        setupAdapter()

        // Register FragmentDataObserver to update the empty state
        adapter.registerAdapterDataObserver(FragmentDataObserver(this))

        recyclerView.adapter = adapter

        // Log the app launch timing once the list has been measured
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(recyclerView, this))
    }

    protected open fun logAppLaunch() {
        TimingTracker.stopWithSource(Timing.action_appLaunch, javaClass.simpleName)
    }

    // Called when the user pulls the list to refresh
    protected abstract fun onRefresh()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected abstract fun updateEmptyState()

    class LayoutReadyListener(private val view: View, private val fragment: MainActivityFragment) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Global layout can fire before measurement. The listener waits for a non-zero size,
            // then removes itself, so the launch timing is stopped only once.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (view as RecyclerView)
                fragment.logAppLaunch()
            }
        }
    }

    /**
     * Only count-changing events are observed: inserts, removals and full changes. Item changes
     * and moves don't refresh the empty state.
     */
    private class FragmentDataObserver(fragment: MainActivityFragment) :
        RecyclerView.AdapterDataObserver() {

        // Reference the fragment weakly, to not leak the fragment
        private val fragmentRef: WeakReference<MainActivityFragment> = WeakReference(fragment)

        private fun refreshEmptyState() {
            // Does nothing once the fragment has been collected.
            fragmentRef.get()?.updateEmptyState()
        }

        override fun onChanged() {
            super.onChanged()
            refreshEmptyState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            refreshEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            refreshEmptyState()
        }
    }
}
