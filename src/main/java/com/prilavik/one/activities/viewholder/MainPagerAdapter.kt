/*
 * Keeps a ViewPager of tab fragments in step with a BottomNavigationView whose menu is rebuilt
 * from tenant tab settings. Each settings update from AppState runs updateTabs, which adds or
 * removes menu items, rewires the navigation and pager listeners, and then refreshes the adapter.
 * The page count and each page's fragment are read from the current menu, so a menu item's index
 * is also its pager position. Selecting a menu item moves the pager, and a page change checks the
 * matching item; both write the tab id into the view model.
 */
package com.prilavik.one.activities.viewholder

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilavik.one.chat.view.ui.ChannelListFragment
import com.prilavik.one.common.ITenantSettings
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.main.view.ui.DiscoverFragment
import com.prilavik.one.main.view.ui.HubListFragment
import com.prilavik.one.main.view.ui.MainActivityFragment
import com.prilavik.one.main.view.ui.ServicesFragment
import com.prilavik.one.main.view.ui.TaskListFragment
import com.prilavik.one.main.viewmodels.MainViewModel
import com.prilavik.one.mytemobile.R
import com.prilavik.one.notificationcenter.view.ui.NotificationCenterFragment
import java.util.Collections
import java.util.WeakHashMap

class MainPagerAdapter(
    context: FragmentActivity,
    manager: FragmentManager,
    private val viewModel: MainViewModel,
    private val pager: ViewPager,
    private val appBar: AppBarLayout,
    private val bottomNavigation: BottomNavigationView,
    private val onPageChangedListener: (Int) -> Unit
) : FragmentStatePagerAdapter(manager) {

    /**
     * Weak keys let fragments the state adapter discards be collected; the set is used only to
     * find live fragments by type.
     */
    private val fragments = Collections.newSetFromMap(WeakHashMap<Fragment, Boolean>())
    /**
     * Each pair is a menu item id and its icon; the list index is used as the item's order when it
     * is added, so re-added tabs keep this order.
     */
    private val tabs: List<Pair<Int, Int>> = listOf(
        R.id.hub to R.drawable.icon_home,
        R.id.discover to R.drawable.icon_discover,
        R.id.tasks to R.drawable.ic_activitytabicon,
        R.id.chat to R.drawable.icon_messages,
        R.id.notification_center to R.drawable.icon_notifications,
        R.id.services to R.drawable.icon_services
    )

    init {
        // Observing is tied to the activity's lifecycle, and null settings are ignored, so the
        // menu keeps its items until real settings arrive.
        AppState.getTabSettings()
            .observe(context, Observer {
                if (it != null) {
                    updateTabs(it)
                }
            })
    }

    private fun setupNavigation() {
        // Reselecting a tab scrolls its live fragment to the top; Discover, and any id not listed,
        // takes the else branch, is logged and finds no fragment.
        bottomNavigation.setOnNavigationItemReselectedListener { item ->
            val fragment: Fragment? = when (item.itemId) {
                R.id.chat -> fragments.firstOrNull { it is ChannelListFragment }
                R.id.hub -> fragments.firstOrNull { it is HubListFragment }
                R.id.notification_center -> fragments.firstOrNull { it is NotificationCenterFragment }
                R.id.services -> fragments.firstOrNull { it is ServicesFragment }
                R.id.tasks -> fragments.firstOrNull { it is TaskListFragment }
                else -> {
                    AppLogger.logEvent("Could not find fragment for item id ${item.itemId}")
                    null
                }
            }
            (fragment as TabReselectListener?)?.scrollToTop()
            // The app bar is expanded again after 250 ms.
            appBar.postDelayed({
                appBar.setExpanded(true, true)
            }, 250)
        }

        val bottomNavChild = bottomNavigation.getChildAt(0)
        (bottomNavChild as BottomNavigationMenuView).getChildAt(0)

        // The item's index in the menu is the pager position. Returning false leaves the item
        // unchecked here; onPageSelected checks it once the pager has moved.
        bottomNavigation.setOnNavigationItemSelectedListener { menuItem ->
            val index = bottomNavigation.menu.children.indexOf(menuItem)
            viewModel.tabIdLiveData.value = menuItem.itemId
            pager.setCurrentItem(index, true)
            false
        }

        // updateTabs calls this on every settings change, so old pager listeners are cleared first
        // to keep them from piling up.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val menuItem = bottomNavigation.menu.getItem(position)
                menuItem.isChecked = true
                viewModel.tabIdLiveData.value = menuItem.itemId
                onPageChangedListener(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // This also fires during drags, so the callback can get the same position many
                // times.
                onPageChangedListener(position)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
    }

    interface TabReselectListener {
        fun scrollToTop()
    }

    /**
     * A tab is hidden when its setting says so, and tasks and discover swap on discoverIsVisible,
     * so only one of them shows. For example, with discoverIsVisible true and chat hidden, the
     * tasks and chat items are removed and discover is added.
     */
    fun updateTabs(tabSettings: ITenantSettings.TabSettings) {
        for ((index, pair) in tabs.withIndex()) {
            val tabId = pair.first
            val iconId = pair.second

            val tabSetting = when (pair.first) {
                R.id.chat -> tabSettings.chat
                R.id.hub -> tabSettings.hub
                R.id.notification_center -> tabSettings.notifications
                R.id.services -> tabSettings.apps
                R.id.tasks -> tabSettings.tasks
                else -> null
            }

            val item = bottomNavigation.menu.findItem(tabId)
            val visible =
                !((tabSetting?.hidden == true) || (tabId == R.id.tasks && tabSettings.discoverIsVisible) || (tabId == R.id.discover && !tabSettings.discoverIsVisible))

            // The menu changes only when an item's presence differs from what it should be, so
            // repeated identical settings leave it untouched.
            if (!visible && item != null) {
                // it already exists, and it should not be visible
                bottomNavigation.menu.removeItem(tabId)
            } else if (visible && item == null) {
                // it does not exist, but it should be
                val menuItem = bottomNavigation.menu.add(0, tabId, index, "")
                menuItem.setIcon(iconId)
            }
        }

        setupNavigation()
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // menu.
        notifyDataSetChanged()
    }

    fun setMainFragmentsEnabled(enabled: Boolean) {
        fragments.forEach {
            (it as? MainActivityFragment)?.setSwipeEnabled(enabled)
        }
    }

    fun selectTab(tabId: Int) {
        val index =
            bottomNavigation.menu.children.indexOfFirst { menuItem -> menuItem.itemId == tabId }
        // Ids not in the menu, or the tab already showing, are ignored.
        if (index == -1 || pager.currentItem == index) return
        pager.setCurrentItem(index, true)
    }

    /**
     * Every page is treated as moved, so the pager rebuilds it and a shifted menu position gets
     * the right fragment.
     */
    override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

    /**
     * A new fragment is made for the menu item at this position and recorded in the weak set; an
     * unknown id throws.
     */
    override fun getItem(position: Int): Fragment {
        val item = bottomNavigation.menu.getItem(position)
            return when(item.itemId ) {
                R.id.discover -> DiscoverFragment()
                R.id.hub -> HubListFragment()
                R.id.chat -> ChannelListFragment()
                R.id.notification_center -> NotificationCenterFragment()
                R.id.services -> ServicesFragment()
                R.id.tasks -> TaskListFragment()
                else -> throw NullPointerException("Could not find fragment for menu item $item")
            }.also {
                fragments.add(it)
            }
    }

    /**
     * The page count follows the menu, so updateTabs must change the menu before
     * notifyDataSetChanged.
     */
    override fun getCount() = bottomNavigation.menu.size()
}
