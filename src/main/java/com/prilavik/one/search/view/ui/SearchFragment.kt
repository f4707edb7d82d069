/*
 * Runs a search screen with a query field, a list of matching cards and a list of channels, all
 * fed by LiveData from SearchViewModel. onCreateView inflates the data-bound layout, creates the
 * view model and handles the keyboard search action. onViewCreated depends on that view model
 * already being assigned: it observes the LiveData and sets up both RecyclerViews. Query changes
 * filter the channels, and card results either replace the card list or open a blocking dialog
 * when empty. Connection changes reported by the hosting activity refresh the card adapter, and
 * the layout calls ClickHandler for its back and clear buttons.
 */
package com.prilavik.one.search.view.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.androidext.showSoftKeyboard
import com.prilavik.one.binding.SearchBinding
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.imagetools.ImageUtils.getDimenPixelSize
import com.prilavik.one.mytemobile.R
import com.prilavik.one.search.view.adapters.ChannelAdapter
import com.prilavik.one.viewmodel.SearchViewModel
import com.prilavik.one.activities.viewholder.CardAdapter
import com.prilavik.one.views.BottomSpaceDecoration

/**
 * Search fragment, showing channels and search results to the user
 */
class SearchFragment : BaseFragment() {
    companion object {
        /**
         * Create SearchFragment instance
         */
        fun create(): SearchFragment {
            return SearchFragment()
        }
    }

    /**
     * Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SearchViewModel
    // The activity holds its connection listeners weakly; the fragment keeps its own
    private var connectionListener: ((Boolean) -> Unit)? = null

    /**
     * Sends card launches to the hosting activity, so results are delivered there and not to this
     * fragment; while the fragment is detached, the launch is dropped.
     */
    private val activityLauncher = object : BaseSummaryCard.CardStarter() {
        override fun startActivityForResult(intent: Intent, requestCode: Int) {
            activity?.startActivityForResult(intent, requestCode)
        }
    }

    /** {@inheritDoc} */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<SearchBinding>(inflater, R.layout.fragment_search, container, false)
        binding.searchListener = ClickHandler()
        // Scoped to this fragment, so the same view model instance survives view recreation while
        // the fragment lives.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        binding.searchPresenter = viewModel
        binding.searchInput.setOnEditorActionListener { _, actionId, event ->
            // On the keyboard's search action or enter key, hide the keyboard and submit the query.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                requireView().findViewById<RecyclerView>(R.id.search_results).hideSoftKeyboard()
                viewModel.submitSearchQuery()
                // Returning true consumes the action; any other action returns false and is left
                // to the EditText's default handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Lets LiveData expressions in the bound layout update with this fragment's lifecycle.
        binding.lifecycleOwner = this
        return binding.root
    }

    /** {@inheritDoc} */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no context nothing below is set up; a context that is not a BaseActivity makes this
        // cast throw.
        val activity = context as BaseActivity? ?: return

        // Each observer pairs its new value with the other flag's current value, so the holder
        // stays visible while either is true, for example active false and enabled true.
        viewModel.searchActive.observe(viewLifecycleOwner, Observer {
            setProgressClearVisibility(it, viewModel.searchEnabled.value)
        })

        viewModel.searchEnabled.observe(viewLifecycleOwner, Observer {
            setProgressClearVisibility(viewModel.searchActive.value, it)
        })

        focusQueryField()

        val adapter = CardAdapter(activity, requireView().findViewById(R.id.search_results), activityLauncher, false)
        requireView().findViewById<RecyclerView>(R.id.search_results).apply {
            this.adapter = adapter
            addItemDecoration(BottomSpaceDecoration(getDimenPixelSize(R.dimen.stream_margins)))
            layoutManager = LinearLayoutManager(requireContext())
        }
        // Null means no result yet and is ignored; an empty list shows the dialog and leaves the
        // previous cards in the adapter.
        viewModel.filteredCards.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.isEmpty()) {
                createNoResultsDialog()
            } else {
                adapter.setCards(it)
            }
        })

        val channelAdapter = ChannelAdapter(activity)

        requireView().findViewById<RecyclerView>(R.id.channel_list).apply {
            this.adapter = channelAdapter
            layoutManager = LinearLayoutManager(activity)
        }

        // A null query, as set by the clear button, becomes an empty channel filter.
        viewModel.searchQuery.observe(viewLifecycleOwner, Observer {
            channelAdapter.setFilter(it ?: "")
        })

        viewModel.channelProfiles.observe(viewLifecycleOwner, Observer {
            if (it == null) {
                return@Observer
            }
            channelAdapter.setChannels(it)
        })

        viewModel.channelLoading.observe(viewLifecycleOwner, Observer {
            // Null counts as not loading.
            val isLoading = it == true
            channelAdapter.setLoading(isLoading)
            // The smooth scroll runs only when the list cannot scroll further up, that is, when it
            // is already at its top.
            if (isLoading && !requireView().findViewById<RecyclerView>(R.id.channel_list).canScrollVertically(-1)) {
                requireView().findViewById<RecyclerView>(R.id.channel_list).smoothScrollToPosition(0)
            }
        })

        requireView().findViewById<EditText>(R.id.query).setOnFocusChangeListener { focusedView, hasFocus ->
            if (focusedView == requireView().findViewById<EditText>(R.id.query)) {
                // Focus on the query field turns manual search on in the view model, and losing
                // focus turns it off.
                viewModel.setManualSearchEnabled(hasFocus)
            }
        }

        // Registered again each time the view is created, and passes the online state on to the
        // card adapter.
        connectionListener = { online: Boolean ->
            adapter.refresh(online)
        }.also { activity.addConnectionListener(it) }
    }

    /** {@inheritDoc} */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun focusQueryField() {
        // Returns early when the fragment has no context; otherwise it focuses the query field and
        // opens the keyboard.
        context ?: return
        requireView().findViewById<EditText>(R.id.query).requestFocus()
        requireView().findViewById<EditText>(R.id.query).showSoftKeyboard()
    }

    /**
     * Create and show an alert dialog, warning the user that no search results have been found
     */
    private fun createNoResultsDialog(): AlertDialog? {
        // Returns null without showing anything when the fragment is detached.
        val activity = activity ?: return null
        val dialogBuilder = AlertDialog.Builder(activity)
            .setView(R.layout.alert_no_search_results)
            .setNegativeButton(R.string.alert_no_search_results_leave) { _, _ ->
                activity.onBackPressed()
            }
            .setPositiveButton(R.string.alert_no_search_results_adjust) { _, _ ->
                focusQueryField()
            }
        // Not cancelable, so the user has to choose between leaving through a back press and
        // adjusting the query, which refocuses the field.
        dialogBuilder.setCancelable(false)
        return dialogBuilder.show()
    }

    /**
     * Set visibility for progress bar and clear search button
     */
    private fun setProgressClearVisibility(searchActive: Boolean?, searchEnabled: Boolean?) {
        // INVISIBLE, not GONE, keeps the holder's layout space; null flags count as false.
        requireView().findViewById<FrameLayout>(R.id.progress_clear_holder).visibility =
            if (searchActive == true || searchEnabled == true) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Binding click handler
     */
    inner class ClickHandler {
        fun onBackClicked(view: View) {
            view.hideSoftKeyboard()
            activity?.onBackPressed()
        }

        fun onClearClicked(@Suppress("UNUSED_PARAMETER") view: View) {
            // The searchQuery observer turns this null into an empty channel filter.
            viewModel.searchQuery.value = null
            if (context != null) {
                focusQueryField()
            }
        }
    }
}
