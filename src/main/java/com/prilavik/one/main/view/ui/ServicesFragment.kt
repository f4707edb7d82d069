/*
 * Shows the list of app categories fetched from the server, with a full-screen empty or offline
 * message in place of the list. Each load runs as a coroutine on the main thread inside scope, and
 * onDestroy cancels it. The type of the HTTP result picks one of three paths: fill the adapter,
 * offer a retry, or log an error. Every path then calls updateNoAppsView to bring the message in
 * line with the connection state and the item count. setSwipeEnabled acts as the connection
 * switch, reloading when enabled and refreshing the message when disabled.
 */
package com.prilavik.one.main.view.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prilavik.one.activities.viewholder.AppCategoryAdapter
import com.prilavik.one.apps.AppCategory
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.ArrayResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.common.network.VoidResult
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.storage.ApplicationDataDal
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.SystemsDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ServicesFragment : MainActivityFragment() {

    /**
     * Parent of every load coroutine; cancelling it in onDestroy stops loads that are still
     * running.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    public override lateinit var adapter: AppCategoryAdapter

    private lateinit var noAppsView: TextView
    private lateinit var noAppsContainer: View

    /**
     * Passed as the store for each categories request, so HttpHelper can read and write data under
     * the request URL.
     */
    private val requestCallbacks = RequestCallbacks()

    override val layoutId: Int
        get() = R.layout.fragment_services

    override val listViewId: Int
        get() = R.id.services_list

    override val swipeLayoutId: Int
        get() = R.id.services_swipe

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        noAppsContainer = view.findViewById(R.id.no_items_container)
        noAppsContainer.setBackgroundColor(Color.BLACK)
        // The black background starts fully transparent and only shows when updateNoAppsView sets
        // alpha to 100 of 255 while offline.
        noAppsContainer.background?.alpha = 0
        noAppsView = noAppsContainer.findViewById(R.id.no_items_view)
        noAppsView.setText(R.string.apps_no_cards)
        noAppsView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_apps, 0, 0)

        // launch on Dispatchers.Main queues the coroutine, so the load body runs after this method
        // has returned the view.
        loadApps()
        return view
    }

    override fun setupAdapter() {
        // Throws if the fragment has no activity, since the adapter needs one.
        adapter = AppCategoryAdapter(activity ?: throw IllegalStateException("Tried to create ServiceFragment in a detached state."))
    }

    override fun setSwipeEnabled(enabled: Boolean) {
        super.setSwipeEnabled(enabled)

        if (enabled) {
            showAppList()
        } else {
            updateNoAppsView()
        }

        // The adapter receives the same flag in both branches.
        adapter.setConnected(enabled)
    }

    private fun showAppList() {
        noAppsView.visibility = View.GONE
        loadApps()
    }

    private fun updateNoAppsView() {
        // Returns silently when detached; the cast expects the activity to be a MainActivity.
        val mainActivity = activity as MainActivity? ?: return
        if (!mainActivity.isOnline()) {
            noAppsView.visibility = View.VISIBLE
            // Pull-to-refresh is turned off while offline and turned back on in the online branch.
            swipeLayout.isEnabled = false
            noAppsView.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.icon_no_apps_offline,
                    0,
                    0)
            noAppsView.setTextColor(Color.WHITE)
            noAppsView.text = resources.getString(R.string.apps_no_cards_offline)
            noAppsContainer.background?.alpha = 100
        } else {
            // Online, the message shows only for an empty list, such as when every category failed
            // to parse.
            noAppsView.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            swipeLayout.isEnabled = true
            noAppsView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_apps, 0, 0)
            noAppsView.setTextColor(ContextCompat.getColor(mainActivity, R.color.stream_text_color))
            noAppsView.text = resources.getString(R.string.apps_no_cards)
            noAppsContainer.background?.alpha = 0
        }
    }

    private fun loadApps() {
        scope.launch {
            // Turns the spinner on only if a swipe has not already turned it on.
            if (!swipeLayout.isRefreshing) {
                swipeLayout.isRefreshing = true
            }
            val endpoint = "app/categories?deviceType=1&language=${AppUtils.getLanguage()}"

            when (val categoriesJson = HttpHelper.get(endpoint, store = requestCallbacks)) {
                is ArrayResult -> {
                    AppLogger.logInfo("Navigation data received.")
                    // One entry per JSON element; parse may return null, and filterNotNull drops
                    // those, so 5 elements with 1 unparsable give 4 categories.
                    val categories = List(categoriesJson.data.length()) {
                        AppCategory.parse(categoriesJson.data.getJSONObject(it))
                    }
                    adapter.updateCategories(categories.filterNotNull())
                    // Systems are reloaded only after categories arrive successfully.
                    SystemsDelegate.loadSystems(true)
                    setIsRefreshing(false)
                }
                is VoidResult -> {
                    setIsRefreshing(false)
                    // A VoidResult is treated as a timeout; choosing yes starts a fresh loadApps,
                    // and choosing no does nothing.
                    MessageQueue.showAlert("Request timed out",
                            "Loading services timed out. Do you want to retry?",
                            getString(R.string.yes_text),
                            { loadApps() },
                            getString(R.string.no_text),
                            action2 = {})
                }
                else -> {
                    setIsRefreshing(false)
                    // Any other result leaves the current categories in the adapter unchanged.
                    AppLogger.logError("There was an error parsing the apps.\nResult was $categoriesJson")
                }
            }
            // Runs after each branch, so the empty or offline message reflects the result.
            updateNoAppsView()

        }
    }

    /**
     * Left empty because updateNoAppsView manages the empty state here.
     */
    override fun updateEmptyState() {}

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun scrollToTop() {
        // Waits 200 ms before scrolling to the first item.
        recyclerView.postDelayed({
            recyclerView.smoothScrollToPosition(0)
        }, 200)
    }

    override fun onRefresh() = loadApps()

    class RequestCallbacks : RemoteApi.KeyValueStore {
        // Each read and write creates its own ApplicationDataDal, keyed by the request URL.
        override fun read(url: String): String {
            return ApplicationDataDal().loadData(url)
        }
        override fun write(url: String, data: String) {
            ApplicationDataDal().saveData(url, data)
        }
    }
}
