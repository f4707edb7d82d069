package com.prilavik.one.tabs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.controls.ContentPanel
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.microapp.view.ui.ScreenFragment
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.views.ColumnFieldLayout
import com.prilavik.one.views.FooterLayout
import java.util.ArrayList
import java.util.LinkedList
import kotlinx.coroutines.launch

/**
 * An adapter class for a ViewPager using TabLayout for tabs.
 *
 */
class TabPagerAdapter(
    private val fragment: ScreenFragment,
    private val tabs: List<ContentPanel>,
    private val cloudApplication: CloudApplication,
    private val tabLayout: TabLayout,
    viewPager: ViewPager,
    actionsContext: ActionExecutor,
    metricsId: Metrics.MetricsId
) : PagerAdapter() {

    /**
     * Indices into tabs of the tabs currently shown, kept in ascending order. A pager position
     * maps to tabs[visibleTabIndices[position]].
     */
    private val visibleTabIndices: MutableList<Int> = LinkedList()

    private val viewModel = cloudApplication.viewModel

    private val layoutInflater: LayoutInflater
    /**
     * One view per tab, indexed by tab index, including hidden tabs. Pages are inflated once and
     * reused when a tab becomes visible again.
     */
    private val pageViews = ArrayList<ViewGroup>()

    private val pagerTabListener: TabLayout.ViewPagerOnTabSelectedListener

    private var stickyFooters: MutableList<ColumnFieldLayout>? = null

    init {
        // The context is needed to inflate every page up front, so the fragment must be attached
        // when the adapter is built.
        val context = fragment.context ?: throw IllegalStateException("Fragment is not attached to activity.")
        layoutInflater = LayoutInflater.from(context)

        // Inflate the page of every tab up front.
        for (idx in tabs.indices) {
            // The content of the tab/page
            val pageLayout: ViewGroup = layoutInflater
                .inflate(R.layout.fragment_screen_content, viewPager, false) as ViewGroup
            val screenContent = pageLayout.findViewById<View>(R.id.screen_content) as ViewGroup

            // Add padding to be able to place controls at the top and bottom.
            val dimensSpace = LayoutDimens.controlSpace
            screenContent.setPadding(0, -dimensSpace, 0, -dimensSpace)

            // Check for search field and add it to layout
            val panel = tabs[idx]

            if (panel.searchField != null) {
                val view = panel.searchField.createView(
                    context,
                    cloudApplication,
                    null,
                    fragment,
                    actionsContext,
                    metricsId
                )
                screenContent.addView(view)
            }

            // Look for the sticky footer
            val stickyFooter = panel.footer ?: fragment.screen.footer
            var footerView: FooterLayout? = null
            if (stickyFooter != null) {
                footerView = stickyFooter.createView(context, cloudApplication, null, fragment, actionsContext, metricsId)
            }

            // If there is a sticky footer in the panels, we need to add a RelativeLayout to place the
            // footer at the bottom.
            if (footerView != null) {
                // This id is the anchor for the ABOVE rule on the page layout below.
                footerView.id = R.id.tab_sticky_footer

                val relativeLayout = RelativeLayout(context)
                relativeLayout.addView(footerView)

                // Add the footer to the list of footers.
                if (stickyFooters == null) {
                    stickyFooters = ArrayList()
                }
                stickyFooters!!.add(footerView)

                // The cast holds only because the footer was already added to the RelativeLayout,
                // which gives it RelativeLayout params. The same applies to pageLayout after it is
                // added.
                val rlFooterParams = footerView.layoutParams as RelativeLayout.LayoutParams
                rlFooterParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                rlFooterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                footerView.layoutParams = rlFooterParams

                relativeLayout.addView(pageLayout)

                // Position the layout that contains the contents above the footer.
                val rlRootParams = pageLayout.layoutParams as RelativeLayout.LayoutParams
                rlRootParams.addRule(RelativeLayout.ABOVE, R.id.tab_sticky_footer)
                pageLayout.layoutParams = rlRootParams
                relativeLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                pageViews.add(relativeLayout)
            } else {
                pageViews.add(pageLayout)
            }

            // Proceed if the tab's visibility property evaluates to visible.
            if (AppUtils.isControlVisible(panel, cloudApplication, viewModel)) {
                // Visibility is evaluated once here. refreshVisibleTabs re-evaluates it later.
                visibleTabIndices.add(idx)
            }
        }

        viewPager.adapter = this
        // Keeps every page attached, so the tabs added in instantiateItem are not lost to page
        // destruction. With one or zero tabs the limit is below 1, and ViewPager falls back to its
        // default.
        viewPager.offscreenPageLimit = tabs.size - 1
        // Swipes move the tab indicator. The tab listener registered below does the reverse, so
        // tab taps move the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager.addOnPageChangeListener(PageChangeClearFocus(viewPager))

        // If there are many tabs, we will use the scrollable style to prevent overflow.
        if (visibleTabIndices.size <= TAB_LAYOUT_MAX_COUNT_FIXED_MODE)
            tabLayout.tabMode = TabLayout.MODE_FIXED
        else
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        // Register the onTabSelected listener to change the state of the selected tab.
        pagerTabListener = TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        tabLayout.addOnTabSelectedListener(pagerTabListener)
    }

    /**
     * Clears focus from views when pages are changed.
     *
     * @constructor
     * @param[pager]
     *   The view pager for which this class will monitor page changes.
     */
    private class PageChangeClearFocus(private val pager: ViewPager) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Searches all attached pages, not only the newly selected one.
            val focus = pager.findFocus()

            // Clear focus if a view currently has focus when the page is changed.
            focus?.let {
                it.clearFocus()

                // Hide the soft keyboard.
                focus.hideSoftKeyboard()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    private fun createTabTitleView(idx: Int): View {
        // Set custom views for tabs
        val panel = tabs[idx]
        val image = panel.image
        // Not attached here. Setting it as the tab's customView adds it to the tab.
        val tabView = layoutInflater.inflate(R.layout.tab_title, tabLayout, inflateToParentCoerceFix) as ViewGroup
        val tabTitle = tabView.findViewById<View>(R.id.title_text) as TextView
        if (image != null && image.isVisible) {
            val drawable = ImageUtils.createDrawable(image)
            if (drawable != null) {
                val size = ImageUtils.defaultIconSize
                drawable.setIntrinsicSize(size, size)
                tabTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            } else {
                // Load the image from its url when it cannot be created directly.
                val url = image.resolveUrl(viewModel)
                if (url != null) {
                    // The image loads later on the fragment's scope. Until then the tab shows
                    // neither an icon nor a title.
                    fragment.launch {
                        val loaded = ImageLoader.loadImageForFragment(fragment, url,
                            width = ImageUtils.defaultIconSize, height = ImageUtils.defaultIconSize
                        )
                        tabTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(loaded, null, null, null)
                    }
                }
            }
        } else {
            // The title is shown only when no visible image is configured.
            tabTitle.text = panel.text
        }

        return tabView
    }

    override fun getCount() = visibleTabIndices.size

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the page view itself as the key.
        return view === any
    }

    // Instantiate pre-inflated contents in the viewpager.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tabIndex = visibleTabIndices[position]
        val view = pageViews[tabIndex]

        // A reused page view may still be attached to a pager from an earlier layout. If it is
        // already in this container, the exception is ignored and the view stays where it is.
        try {
            container.addView(view)
        } catch (e: IllegalStateException) {
            // The view already has another parent, so remove it from that parent and try one more time.
            if (view.parent != container) {
                val parent = view.parent as ViewPager
                parent.removeView(view)
                container.addView(view)
            }
        }

        // Add the tab.
        val tab = tabLayout.newTab()
        tab.customView = createTabTitleView(tabIndex)
        tabLayout.addTab(tab)

        return view
    }

    /**
     * Use this method to get the content of the specified page.
     *
     * @param position the position of the tabs in the tabs list.
     */
    fun getPageContent(position: Int): ViewGroup = getPageLayout(position).getChildAt(0) as ViewGroup

    /**
     * Use this method to get the body of the specified page.
     *
     * @param position the position of the tabs in the tabs list.
     */
    fun getPageBody(position: Int): ViewGroup =
        (getPageLayout(position).getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup

    /** The page's layout; a page with a sticky footer holds it after the footer, as child 1. */
    private fun getPageLayout(position: Int): ViewGroup {
        val viewGroup = pageViews[position]
        return if (viewGroup.getChildAt(0).id == R.id.tab_sticky_footer) viewGroup.getChildAt(1) as ViewGroup
        else viewGroup
    }

    /**
     * Updates which tabs are visible and rebuilds the tabs if that has changed.
     */
    fun refreshVisibleTabs() {
        var tabsAdded = false
        for (idx in tabs.indices) {
            val tabLayout = tabs[idx]
            if (AppUtils.isControlVisible(tabLayout, cloudApplication, viewModel)) {
                if (!visibleTabIndices.contains(idx)) {
                    var inserted = false
                    // Walks back to the last visible index smaller than idx and inserts after it,
                    // keeping the list ascending. Example: [0, 3] with idx 2 becomes [0, 2, 3].
                    for (visibleIdx in visibleTabIndices.size downTo 1) {
                        if (visibleTabIndices[visibleIdx - 1] < idx) {
                            visibleTabIndices.add(visibleIdx, idx)
                            inserted = true
                            break
                        }
                    }
                    // No visible tab comes before this one, so it goes first.
                    if (!inserted) {
                        visibleTabIndices.add(0, idx)
                    }
                    tabsAdded = true
                }
                // Also update the view model of the sticky footer if it exists.
                if (stickyFooters != null) {
                    // Runs on every refresh for each visible tab, not only for tabs that just
                    // became visible.
                    stickyFooters!!.find { it.parent === pageViews[idx] }?.viewModel = viewModel
                }
            } else {
                if (visibleTabIndices.contains(idx)) {
                    // On a MutableList<Int> this removes the element equal to idx, not the item at
                    // position idx.
                    visibleTabIndices.remove(idx)
                    tabsAdded = true
                }
            }
        }

        // If we have tab change, we need a complete refresh.
        if (tabsAdded) {
            // The listener is detached while the pages and tabs are rebuilt. Re-adding the first
            // tab selects it, which would otherwise call setCurrentItem on the pager in the middle
            // of the rebuild.
            tabLayout.removeOnTabSelectedListener(pagerTabListener)
            tabLayout.removeAllTabs()
            // Because getItemPosition returns POSITION_NONE, every page is destroyed and
            // instantiated again, and instantiateItem re-adds all tabs.
            notifyDataSetChanged()
            tabLayout.addOnTabSelectedListener(pagerTabListener)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Only detaches the view. It stays in pageViews for reuse.
        container.removeView(obj as View)
    }

    /**
     * Always reports the items as changed so that all pages are rebuilt when the data set changes.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    companion object {
        /**
         * Whether the inflated tab title view is attached to the tab layout.
         */
        private const val inflateToParentCoerceFix = false

        /**
         * The largest number of visible tabs for which the tab layout uses MODE_FIXED; with more
         * tabs MODE_SCROLLABLE is used.
         */
        const val TAB_LAYOUT_MAX_COUNT_FIXED_MODE = 4
    }
}
