/*
 * Hosts the main screen: a ViewPager of tabs placed inside pager_wrapper and driven by
 * MainPagerAdapter, a custom action bar with toolbar buttons, and a bottom navigation bar whose
 * tabs can carry badges. Most of the screen's state comes from MainViewModel LiveData observed in
 * onCreate and onCreateOptionsMenu, and each observer turns a value into one view change such as
 * button visibility, a badge, an icon tint or pager padding. Connectivity changes enter through
 * notifyConnectionListeners and go on to the view model, the offline banner and the pager adapter.
 * Snackbar messages from the shared MessageQueue are shown only between onResume and onPause. The
 * lazy view properties look up layout ids, so they must not be touched before setContentView runs
 * in onCreate.
 */
package com.prilavik.one.main.view.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.prilavik.one.mytemobile.R
import com.prilavik.one.activities.AppFieldContainerActivity
import com.prilavik.one.activities.viewholder.MainPagerAdapter
import com.prilavik.one.app.Card
import com.prilavik.one.binding.ActionbarLayoutBinding
import com.prilavik.one.chat.view.ui.CreateConversationActivity
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.models.SnackMessageModel
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.PushNotificationUtils
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.dpToPx
import com.prilavik.one.main.viewmodels.MainViewModel
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.view.ui.ProfileActivity
import com.prilavik.one.search.view.ui.SearchFragment
import com.prilavik.one.social.view.ui.ComposeActivity
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.utils.AppLauncherUtil
import com.prilavik.one.utils.PermissionsDelegate
import com.prilavik.one.Analytics.models.Timing

import kotlinx.coroutines.launch

/**
 * Activity responsible for showing Main view
 * Handles updates for tabs and badges
 */
class MainActivity : AppFieldContainerActivity(), PermissionsDelegate.HasPermissionsDelegate {
    /**
     * Stays null until onCreateOptionsMenu runs, and tintMenuIcons does nothing while it is null.
     */
    private var menu: Menu? = null

    private val permissionsDelegate by lazy {
        PermissionsDelegate.getInstance(
            this
        )
    }

    /**
     * Built on first use, which in onCreate happens at the adapter assignment after
     * setContentView, so the findViewById lookups find the inflated layout.
     */
    private val pagerAdapter by lazy {
        MainPagerAdapter(
            context = this,
            manager = supportFragmentManager,
            viewModel = viewModel,
            pager = pagerView,
            appBar = findViewById<AppBarLayout>(R.id.appbar),
            bottomNavigation = findViewById<BottomNavigationView>(R.id.navigation),
            onPageChangedListener = {
                findViewById<AppBarLayout>(R.id.appbar).postDelayed({
                    // Runs 250 ms after each page change and expands the app bar with animation,
                    // so a collapsed bar is shown again on the new page.
                    findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
                }, 250)
            }
        )
    }

    private var actionBar: ActionBar? = null

    /**
     * Both this and viewModel use the activity's default ViewModel store with the same class, so
     * they resolve to the same MainViewModel instance.
     */
    private val chatViewModel: MainViewModel by viewModels()


    /**
     * Inflates the pager without attaching it, because attachToRoot is false, then adds it to
     * pager_wrapper itself, so the wrapper's padding set in updatePagerPadding applies to the
     * pager.
     */
    private val pagerView: ViewPager by lazy {
        val view = layoutInflater.inflate(
            R.layout.default_tabs_viewpager,
            findViewById<FrameLayout>(R.id.pager_wrapper),
            false
        )
        (view as ViewPager).also {
            findViewById<FrameLayout>(R.id.pager_wrapper).addView(it)
            // Keeps up to four pages on each side of the current one alive instead of destroying
            // their fragments when they scroll off screen.
            it.offscreenPageLimit = 4
        }
    }

    private val viewModel: MainViewModel by viewModels()

    /**
     * Created in onCreate; earlier connectivity callbacks skip it through the safe calls.
     */
    private var mainHelper: OfflineBanner? = null

    /**
     * Sends one connectivity change to three places: the view model flag, the banner animation and
     * the adapter, which enables or disables its main fragments.
     */
    override fun notifyConnectionListeners(isOnline: Boolean) {
        super.notifyConnectionListeners(isOnline)
        viewModel.hubVisibilityFlag.value = isOnline
        mainHelper?.animateBanner(isOnline)
        pagerAdapter.setMainFragmentsEnabled(isOnline)
    }

    /**
     * Lazy so that onResume and onPause pass the same Observer instance; removeObserver only
     * detaches the instance that was registered.
     */
    private val snackMessageObserver by lazy {
        Observer<SnackMessageModel?> { message ->
            if (message == null) {
                // A null value carries no message, so nothing is shown.
                return@Observer
            }
            val snack = Snackbar.make(
                findViewById<FrameLayout>(R.id.root),
                message.text,
                message.delay
            )

            // The hex literal is larger than Int.MAX_VALUE and therefore a Long, so it is
            // converted to the Int ARGB color that the Snackbar API expects.
            snack.setActionTextColor(0xff0099cc.toInt())

            snack.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    super.onDismissed(snackbar, event)
                    // An action click is already handled by the setAction listener, which also
                    // dismisses the message, so this branch covers only the other dismiss events,
                    // such as timeout or swipe. Each message is therefore dismissed from the queue
                    // once.
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        message.onDismiss()
                        MessageQueue.dismissMessage(message)
                    }
                }
            })
            // Runs the message's action and then removes it from the queue before the snackbar is
            // shown.
            snack.setAction(message.actionTitle) {
                message.action()
                MessageQueue.dismissMessage(message)
            }.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupToolbar()

        // The three timing observers stop their timers once the first non-empty or null value
        // arrives.
        viewModel.myPlanActivities.observe(this, HomeTabsObserver)

        viewModel.activitiesList.observe(this, HomeUpdatesObserver)

        viewModel.categoryGroups.observe(this, DiscoverTabObserver)

        // Attaches the offline banner to main_content; onResume and notifyConnectionListeners
        // update it later.
        mainHelper = OfflineBanner.create(findViewById<ViewGroup>(R.id.main_content), layoutInflater)

        viewModel.toolbarIconColors.observe(this, {
            it ?: return@observe
            tintMenuIcons(it.offlineEnabled, it.offlineDisabled)
        })

        // A null count is treated as 0, so the badge is shown only when the count is at least 1.
        viewModel.badgeCountLiveData.observe(this, {
            updateTasksBadge((it ?: 0) > 0)
        })

        viewModel.badgeCount.observe(this, {
            updateChatBadge((it ?: 0) > 0)
        })

        viewModel.myActivitiesEnabled.observe(this, {
            updateNotificationBadge(it ?: false)
        })

        // A null value is ignored, so the last padding and navigation visibility stay in place.
        viewModel.hubFlag.observe(this, {
            updatePagerPadding(it ?: return@observe)
        })

        // This line touches pagerView before pagerAdapter, so the pager already exists when the
        // adapter's lazy initializer reads it.
        pagerView.adapter = pagerAdapter

        // Reads the current tab settings once; later changes to that LiveData are not observed
        // here.
        AppState.getTabSettings().value?.let {
            pagerAdapter.updateTabs(it)
        }

        viewModel.tabIdLiveData.observe(this, {
            pagerAdapter.selectTab(it ?: return@observe)
        })

        ensurePushNotifications()

        checkPermissions()

        // The post defers handling the launching intent until the pager's queued message runs,
        // after the adapter is set, and routes it through the same onNewIntent path used for later
        // intents.
        pagerView.post {
            onNewIntent(intent)
        }
    }

    /**
     * Sets the toolbar as the support action bar only on the first call, so repeated calls reuse
     * the stored actionBar.
     */
    private fun setupToolbar() {
        if (actionBar == null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            actionBar = supportActionBar
        }
        setupActionBar()
    }

    object DiscoverTabObserver : Observer<Map<Pair<String, String?>, List<Card>>?> {
        override fun onChanged(cards: Map<Pair<String, String?>, List<Card>>?) {
            // An empty map leaves the timer running, while a null or populated map stops it. The
            // two observers below follow the same rule.
            if (cards == null || cards.isNotEmpty()) {
                TimingTracker.stop(Timing.action_discoverTab)
            }
        }
    }

    object HomeTabsObserver : Observer<List<Card>?> {
        override fun onChanged(cards: List<Card>?) {
            if (cards == null || cards.isNotEmpty()) {
                TimingTracker.stop(Timing.action_homeTabActivities)
            }
        }
    }

    object HomeUpdatesObserver : Observer<List<Card>?> {
        override fun onChanged(cards: List<Card>?) {
            if (cards == null || cards.isNotEmpty()) {
                TimingTracker.stop(Timing.action_homeTabUpdates)
            }
        }
    }

    /**
     * Keeps the menu for tintMenuIcons and binds the toolbar button visibility to view model
     * LiveData. A null value hides the button.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.main, menu)
        viewModel.navigationVisible.observe(this, {
            updateSocialPostButton(it ?: false)
        })
        viewModel.tasksVisible.observe(this, {
            setSearchButtonVisible(it ?: false)
        })

        viewModel.toolbarVisible.observe(this, {
            setAddChatButtonVisible(it ?: false)
        })

        viewModel.toolbarColorsVisible.observe(this, {
            setProfileButtonVisible(it ?: false)
        })

        // Called after the observers are registered so that refreshed values reach them.
        viewModel.refreshLiveData()

        return true
    }

    /**
     * When the button is shown, the container's click opens the current user's profile, and the
     * button image follows backgroundDrawable; null drawables are skipped.
     */
    private fun setProfileButtonVisible(visible: Boolean) {
        val activityButton = findViewById<ImageButton>(R.id.profile_button)
        val buttonContainer = findViewById<FrameLayout>(R.id.profile_button_container)

        setButtonVisible(activityButton, visible) {
            buttonContainer.setOnClickListener {
                val profileAction = Intent(this, ProfileActivity::class.java)
                profileAction.putExtra("com.prilavik.one.EXTRA_PROFILE_ID", UserData.userId)
                profileAction.putExtra("com.prilavik.one.EXTRA_PROFILE_TYPE", ProfileType.USER)
                this.startActivity(profileAction)
            }

            viewModel.backgroundDrawable.observe(this, {
                if (it != null) {
                    activityButton.setImageDrawable(it)
                }
            })
        }
    }

    private fun setSearchButtonVisible(visible: Boolean) {
        val searchButton = findViewById<ImageButton>(R.id.search_button)
        setButtonVisible(searchButton, visible) {
            searchButton.setOnClickListener {
                supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    // Adds the search fragment over root under the tag that onBackPressed looks up
                    // to close it.
                    add(R.id.root, SearchFragment.create(), "SearchFragment")
                }.commit()
            }
        }
    }

    private fun updateSocialPostButton(visible: Boolean) {
        val postButton = findViewById<ImageButton>(R.id.social_post_button)
        setButtonVisible(postButton, visible) {
            postButton.setOnClickListener {
                // 99 is the request code checked in onActivityResult
                startActivityForResult(
                    Intent(
                        this,
                        ComposeActivity::class.java
                    ), 99
                )
            }
        }
    }

    private fun setAddChatButtonVisible(visible: Boolean) {
        val postButton = findViewById<ImageButton>(R.id.add_chat_button)
        setButtonVisible(postButton, visible) {
            postButton.setOnClickListener {
                startActivity(Intent(this, CreateConversationActivity::class.java))
            }
        }
    }

    /**
     * Codes 42 and 44 go to the permissions delegate. For code 99, only result code 3 refreshes
     * the hub. super is called afterwards in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 42 || requestCode == 44) {
            permissionsDelegate.reRequestLocationPermission(requestCode)
        } else if (requestCode == 99 && resultCode == 3) {
            // result of the compose screen started from the social post button
            chatViewModel.refreshHub()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * init runs each time the button is shown and never when it is hidden; GONE also removes the
     * button from layout.
     */
    private fun setButtonVisible(button: ImageButton, visible: Boolean, init: () -> Unit) {
        if (visible) {
            button.visibility = View.VISIBLE
            init()
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * Every menu item except action_profile gets disabledColor as its icon filter, and the toolbar
     * overflow icon gets enabledColor.
     */
    private fun tintMenuIcons(enabledColor: Int, disabledColor: Int) {
        menu?.let {
            for (index in 0 until it.size()) {
                val menuItem = it.getItem(index)
                // mutate gives this item its own drawable state, so the color filter does not
                // spread to other users of the same icon resource.
                val icon = menuItem.icon?.mutate()
                if (menuItem.itemId == R.id.action_profile) {
                    continue
                }

                icon?.setColorFilter(
                    disabledColor,
                    PorterDuff.Mode.SRC_ATOP
                )

                menuItem.isEnabled = enabledColor == disabledColor
                menuItem.icon = icon
            }

            // The tinted overflow icon is assigned back to the toolbar so the change takes effect.
            findViewById<Toolbar>(R.id.toolbar).overflowIcon?.let {
                it.setColorFilter(
                    enabledColor,
                    PorterDuff.Mode.SRC_ATOP
                )
                findViewById<Toolbar>(R.id.toolbar).overflowIcon = it
            }
        }
    }

    /**
     * With the navigation bar visible, the wrapper gets 56 dp of bottom padding so the pages end
     * above the bar. When hidden, the padding is 0 and the bar is GONE. Left, top and right
     * padding are kept.
     */
    private fun updatePagerPadding(visible: Boolean) {
        val wrapper = findViewById<FrameLayout>(R.id.pager_wrapper)
        wrapper.setPadding(
            wrapper.paddingLeft,
            wrapper.paddingTop,
            wrapper.paddingRight,
            if (visible) {
                56.dpToPx()
            } else {
                0
            }
        )
        val nav = findViewById<BottomNavigationView>(R.id.navigation)
        nav.visibility = if (!visible) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * The chat badge view, or null when none is attached. This function and the two below keep at
     * most one badge on their tab.
     */
    private var chatBadge: TextView? = null

    /**
     * The first branch removes the badge when it must be hidden or is no longer attached to the
     * chat tab. A null badge also enters it, because a null parent yields true. Example: with no
     * badge and isVisible true, the branch only clears the field, and the code below creates a
     * badge. With a badge already on the chat tab and isVisible true, nothing changes.
     */
    private fun updateChatBadge(isVisible: Boolean) {
        if (!isVisible || chatBadge?.parent.let { parent ->
                return@let if (parent is ViewGroup) {
                    parent.id != R.id.chat
                } else {
                    true
                }
            }
        ) {
            chatBadge?.let { chatBadge ->
                (chatBadge.parent as? ViewGroup)?.removeView(chatBadge)
            }
            chatBadge = null
            if (!isVisible) {
                return
            }
        }

        // The BottomNavigationView's first child is its menu view, whose children are the tab item
        // views; a tab is matched by its menu item id.
        if (chatBadge == null && findViewById<BottomNavigationView>(R.id.navigation).childCount != 0) {
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as? BottomNavigationMenuView
            if (bottomNav != null) {
                for (i in 0 until bottomNav.childCount) {
                    when (val navTab = bottomNav.getChildAt(i)) {
                        is BottomNavigationItemView -> {
                            when (navTab.id) {
                                R.id.chat -> {
                                    chatBadge = createBadgeView(navTab)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private var notificationBadge: TextView? = null

    /**
     * Same remove-then-create logic as updateChatBadge, applied to the notification_center tab.
     */
    private fun updateNotificationBadge(isVisible: Boolean) {
        if (!isVisible || notificationBadge?.parent.let { parent ->
                return@let if (parent is ViewGroup) {
                    parent.id != R.id.notification_center
                } else {
                    true
                }
            }
        ) {
            notificationBadge?.let { notificationBadge ->
                (notificationBadge.parent as? ViewGroup)?.removeView(notificationBadge)
            }
            notificationBadge = null
            if (!isVisible) {
                return
            }
        }

        if (notificationBadge == null && findViewById<BottomNavigationView>(R.id.navigation).childCount != 0) {
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as? BottomNavigationMenuView
            if (bottomNav != null) {
                for (i in 0 until bottomNav.childCount) {
                    when (val navTab = bottomNav.getChildAt(i)) {
                        is BottomNavigationItemView -> {
                            when (navTab.id) {
                                R.id.notification_center -> {
                                    notificationBadge = createBadgeView(navTab)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private var tasksBadge: TextView? = null

    /**
     * Same logic again for the tasks tab; only the iteration uses map and forEach instead of a for
     * loop.
     */
    private fun updateTasksBadge(isVisible: Boolean) {
        if (!isVisible || tasksBadge?.parent.let { parent ->
                return@let if (parent is ViewGroup) {
                    parent.id != R.id.tasks
                } else {
                    true
                }
            }
        ) {
            tasksBadge?.let { tasksBadge ->
                (tasksBadge.parent as? ViewGroup)?.removeView(tasksBadge)
            }
            tasksBadge = null
            if (!isVisible) {
                return
            }
        }

        if (tasksBadge == null && findViewById<BottomNavigationView>(R.id.navigation).childCount != 0) {
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation).getChildAt(0) as? BottomNavigationMenuView
            if (bottomNav != null) {
                (0 until bottomNav.childCount)
                    .map { i -> bottomNav.getChildAt(i) }
                    .forEach { navTab ->
                        when (navTab) {
                            is BottomNavigationItemView -> {
                                when (navTab.id) {
                                    R.id.tasks -> {
                                        tasksBadge = createBadgeView(navTab)
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Inflates badge_count with the tab as parent, so its attributes resolve, but without
     * attaching it, then adds it near the top center of the tab, shifted 11 dp toward the end and
     * 10 dp down. Returns the view so the caller can remove it later.
     */
    private fun createBadgeView(navTab: BottomNavigationItemView): TextView {
        val badge = (layoutInflater.inflate(R.layout.badge_count, navTab, false) as TextView)
        val justifyView = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        justifyView.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        justifyView.marginStart = 11.dpToPx()
        justifyView.topMargin = 10.dpToPx()
        navTab.addView(badge, justifyView)
        return badge
    }

    /**
     * Returns null when there is no action bar. Otherwise, tabIdSource values are used as the
     * action bar's background color; null values are skipped.
     */
    @SuppressLint("InflateParams")
    private fun setupActionBar(): Unit? =
        actionBar?.let { actionBar ->
            viewModel.tabIdSource.observe(this, { color ->
                color ?: return@observe

                val colorDrawable = ColorDrawable(color)
                actionBar.setBackgroundDrawable(colorDrawable)
            })
            actionBar.setDisplayShowCustomEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(false)

            val actionView = ActionbarLayoutBinding.inflate(
                layoutInflater,
                null,
                false
            )

            actionBar.setCustomView(
                actionView.root,
                ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // Hands the binding the color triple from AppState as its listener.
            actionView.setListener(AppState.getColorTriple())
            // Lets the binding observe LiveData exposed through the listener.
            actionView.lifecycleOwner = this@MainActivity

            // Loads the company logo into the custom view's company_logo image for each non-blank
            // URL; a null or blank URL leaves the current image unchanged.
            AppState.getCompanyLogo().observe(
                this@MainActivity,
                { url ->
                    if (url?.isNotBlank() == true) {
                        val logoImageView = actionBar.customView.findViewById<ImageView>(
                            R.id.company_logo
                        )
                        ImageLoader
                            .loadIntoActivity(
                                this@MainActivity,
                                url,
                                logoImageView
                            )
                    }
                })
        }

    /**
     * Creates an AppLauncherUtil and shows its change icon dialog.
     */
    private fun checkPermissions() {
        (AppLauncherUtil().showChangeIconDialog(this))
    }

    /**
     * Forwards every permission result to the delegate.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionsDelegate.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onBackPressed() {
        // With the search fragment open, Back removes it with the same fade animations used to add
        // it. Otherwise, normal back handling runs.
        val fragment = supportFragmentManager.findFragmentByTag("SearchFragment") as SearchFragment?
        if (fragment != null) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                remove(fragment)
            }.commit()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Stops location updates before the activity is torn down.
        permissionsDelegate.stopLocationUpdates()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // From here until onResume, snackbar messages are not shown by this activity.
        MessageQueue.snackLiveData.removeObserver(snackMessageObserver)
    }

    override fun onResume() {
        super.onResume()
        MessageQueue.snackLiveData.observe(this, snackMessageObserver)
        // Reports the current connectivity to the banner, since it may have changed while the
        // activity was paused.
        mainHelper?.onConnectionChanged(isOnline())
    }

    /**
     * When asked to, shows a yes/no alert through MessageQueue. Either answer saves the choice in
     * viewModelScope, which outlives configuration changes and is cancelled when the ViewModel is
     * cleared.
     */
    private fun ensurePushNotifications() {
        if (PushNotificationUtils.shouldAskPushPermission()) {
            val dialogData = MessageQueue
            val yesButton = getString(R.string.yes_text)
            val noButton = getString(R.string.no_text)
            dialogData.showAlert(
                message = getString(R.string.dialog_push_notifications),
                action1Title = yesButton,
                action1 = {
                    viewModel.viewModelScope.launch {
                        PushNotificationUtils.enablePushNotifications(true)
                    }

                },
                action2Title = noButton,
                action2 = {
                    viewModel.viewModelScope.launch {
                        PushNotificationUtils.enablePushNotifications(false)
                    }
                })
        }
    }
}
