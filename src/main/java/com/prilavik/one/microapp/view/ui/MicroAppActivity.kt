/*
 * Hosts a micro app as a stack of screen fragments inside one container, set up from intent
 * extras. Once the view model reports loading, the activity watches the app data: each non-null
 * value builds the actions delegate, runs the initial screen's initial action and shows that
 * screen, while load-state changes drive a progress dialog and error or timeout dialogs. Actions
 * return coded results that go back, navigate to another screen through showFragment, or reset the
 * current fragment. The view model holds the screen stack that showFragment pushes and
 * onBackPressed pops, while currentFragment is the visible fragment that video, content view and
 * back handling forward to.
 */
package com.prilavik.one.microapp.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.microsoft.appcenter.analytics.Analytics
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.actions.ActionsDelegate.NavigateResultData
import com.prilavik.one.app.AppScreen
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.microapp.dataaccess.MicroAppRepository.LoadState
import com.prilavik.one.microapp.viewmodel.MicroAppViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.EventTracker
import com.prilavik.one.utils.EventTracker.EventType
import com.prilavik.one.utils.PermissionsDelegate
import com.prilavik.one.views.AppWebViewField

import kotlinx.coroutines.launch

import org.kodein.di.instance

/**
 * Renders a micro app.
 *
 * The micro app is identified either by an app id (intent extra
 * "com.prilavik.one.MicroAppActivity.EXTRA_APP_ID") or by a routing id (intent extra
 * "com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID").
 */
class MicroAppActivity : BaseActivity(), PermissionsDelegate.HasPermissionsDelegate,
    AppWebViewField.SupportsFullScreen, ActionExecutor {

    /**
     * Resolved through the Kodein container on first access.
     */
    private val analyticsService: EventTracker by instance()
    /**
     * Built on first use, so location updates are only stopped in onDestroy if something has
     * touched it.
     */
    private val permissionsDelegate: PermissionsDelegate by lazy {
        PermissionsDelegate.getInstance(this)
    }

    /**
     * Null until the first showFragment, so the forwarding members below yield null or do nothing
     * until then.
     */
    private var currentFragment: ScreenFragment? = null
    private lateinit var mainFragContainer: FrameLayout
    private lateinit var actionsDelegate: ActionsDelegate
    private lateinit var viewModel: MicroAppViewModel
    /**
     * Set in the app-data coroutine before the first showFragment, which passes it to every new
     * ScreenFragment.
     */
    private lateinit var metricsId: Metrics.MetricsId

    private fun initViewModel() {
        // Throws IllegalArgumentException when the intent has neither the app id nor the routing
        // id extra.
        require(intent != null &&
                (intent.hasExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_ID") ||
                        intent.hasExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID"))
        ) {
            "Need to pass in app id via EXTRA_APP_ID intent extra, or routing id via " +
                    "EXTRA_ROUTING_ID"
        }

        // A missing app id becomes an empty string and a missing category id becomes -1; both are
        // overwritten once loading completes.
        var appId = intent.getStringExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_ID") ?: ""
        val appVersion = intent.getStringExtra("com.prilavik.one.MicroAppActivity.EXTRA_APP_VERSION")

        val routingId = intent.getStringExtra("com.prilavik.one.MicroAppActivity.EXTRA_ROUTING_ID")
        var category__app_id =
            intent.getIntExtra("com.prilavik.one.MicroAppActivity.EXTRA_CATEGORY__APP_ID", -1)

        val viewModelProvider = ViewModelProvider(this, MicroAppViewModel.MicroAppViewModelFactory(
            appId, appVersion, category__app_id, routingId))
        // The factory's arguments only matter the first time, because the provider hands back the
        // existing view model for this activity after a configuration change.
        viewModel = viewModelProvider.get(MicroAppViewModel::class.java)

        // Ignores false and removes itself on the first true, so the nested observers below are
        // registered only once.
        viewModel.loading.observe(this, Observer {
            if (!it) {
                return@Observer
            }

            viewModel.loading.removeObservers(this)

            // These reassigned locals are captured by the closures below, so a launch with only a
            // routing id still ends up using the app id that the view model resolved.
            appId = viewModel.appId ?: ""
            category__app_id = viewModel.categoryAppId

            // Every non-null value sets the activity result and replaces the actions delegate,
            // then starts again from the initial screen.
            viewModel.microAppData.observe(this, Observer {
                if (it == null) {
                    return@Observer
                }

                // Result code 3 asks the caller to refresh the card stream
                if (it.refreshCardStreamOnExit) {
                    setResult(3)
                } else {
                    setResult(Activity.RESULT_CANCELED)
                }
                // executeAction dereferences this delegate, so no action can run before the first
                // app data arrives.
                actionsDelegate = ActionsDelegate(it, appId, appVersion, category__app_id)

                viewModel.navigation.value = it.initialScreen
                viewModel.coroutineScope.launch {
                    // A category id of -1 stays -1 after toLong and is passed on unchanged.
                    metricsId = Metrics.createMetricsId(
                        this@MicroAppActivity, appId, category__app_id.toLong())

                    // The first screen is shown only if its initial action is absent or handled.
                    if (executeAction(it.initialScreen.initialAction, null)) {
                        showFragment(it.initialScreen, false)
                    }
                }
            })

            // LiveData delivers only while the activity is at least started, so by the time these
            // dialogs run, onCreate has already assigned the container.
            viewModel.loadState.observe(this, Observer {
                if (it == null) {
                    return@Observer
                }

                when (it) {
                    LoadState.LOADING -> showProgressDialog(R.string.loading_dialog_text)
                    LoadState.DONE -> dismissProgressDialog()
                    // Both the OK button and cancelling the dialog close the activity.
                    LoadState.ERROR,
                    LoadState.PARSER_ERROR -> {
                        dismissProgressDialog()

                        AlertDialog.Builder(this)
                            .setPositiveButton(R.string.ok_text) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                                finish()
                            }
                            .setMessage(R.string.error_exit_dialog)
                            .setTitle(R.string.error_msg_title)
                            .setOnCancelListener {
                                finish()
                            }
                            .create()
                            .show()
                    }
                    // The dialog cannot be cancelled, so the user must choose between reloading
                    // and leaving.
                    LoadState.TIMEOUT -> {
                        dismissProgressDialog()

                        AlertDialog.Builder(this)
                            .setPositiveButton(R.string.yes_text) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                                viewModel.reload()
                            }
                            .setNegativeButton(R.string.no_text) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                                finish()
                            }
                            .setMessage(R.string.error_app_definition_timeout_message)
                            .setTitle(R.string.timeout_text)
                            .setCancelable(false)
                            .create()
                            .show()
                    }
                    else -> {
                    }
                }
            })
        })
    }

    /**
     * Builds a single transaction that may clear the stack, finds or creates the screen's
     * fragment, hides the previous one and shows the new one.
     */
    private fun showFragment(screen: AppScreen, clearStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        var fragment: ScreenFragment?

        transaction.setCustomAnimations(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left)

        // Clears the view model's stack and removes every ScreenFragment in the same transaction.
        if (clearStack) {
            viewModel.clearStack()

            val fragmentManager = supportFragmentManager

            for (frag in fragmentManager.fragments) {
                if (frag is ScreenFragment) {
                    transaction.remove(frag)
                }
            }
        }

        // Fragments are tagged with the screen name, so revisiting a screen reuses its hidden
        // fragment unless the stack is being cleared.
        fragment = supportFragmentManager.findFragmentByTag(screen.name) as ScreenFragment?

        if (clearStack || fragment == null) {
            fragment = ScreenFragment.newInstance(
                viewModel.appId ?: "",
                viewModel.appVersion,
                viewModel.categoryAppId,
                screen.name,
                metricsId
            )
            transaction.add(mainFragContainer.id, fragment, screen.name)
        }

        // When clearing, the previous fragment has already been removed above, so it is only
        // hidden on a normal push.
        if (!clearStack) {
            currentFragment?.let {
                transaction.hide(it)
            }
        }

        // isStackEmpty is read before pushScreen, so the first screen, or the first after a clear,
        // gets its navigation hidden.
        fragment.setNavigationHidden(viewModel.isStackEmpty)
        transaction.show(fragment)
        transaction.commit()

        viewModel.navigation.value = screen
        currentFragment = fragment

        // The push comes after the transaction, and reset then restarts the new current fragment
        // with the loaded app data.
        viewModel.pushScreen(screen.name)
        reset()
    }

    /**
     * Sends an Enter or Exit event tagged "MicroApp" with the app id, or an empty string when that
     * id is null.
     */
    override fun analyticsTrackVisible(trackVisible: Boolean) {
        val data = if (trackVisible) {
            EventType.Enter.toString()
        } else {
            EventType.Exit.toString()
        }

        val activityId = viewModel.appId
        val eventData = analyticsService.buildEventData(
            "MicroApp", data, activityId ?: "")

        Analytics.trackEvent(MicroAppActivity::class.java.simpleName, eventData)
    }

    override var videoContainer: AppWebViewField.FullScreenVideoContainer?
        get() = currentFragment?.videoContainer
        set(videoContainer) {
            // Without a current fragment the assigned container is dropped.
            currentFragment?.videoContainer = videoContainer
        }

    /**
     * Cancels the actions delegate, if any, and plays the exit animation.
     */
    override fun finish() {
        super.finish()

        // The delegate may not exist yet, for example when the activity finishes from the
        // load-error dialog.
        if (::actionsDelegate.isInitialized) {
            actionsDelegate.cancel()
        }

        dismissProgressDialog()
        overridePendingTransition(R.anim.activity_slide_in_from_left,
            R.anim.activity_slide_out_to_right)
    }


    /**
     * Restarts the current fragment only when both app data and a fragment exist, and always
     * dismisses the progress dialog.
     */
    override fun reset() {
        viewModel.microAppData.value?.let { cloudApp ->
            currentFragment?.startCloudApplication(cloudApp)
        }

        dismissProgressDialog()
    }

    override val contentView: View?
        get() = currentFragment?.contentView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes that the permissions delegate follows up on
        if(requestCode in arrayOf(42, 44)) {
            permissionsDelegate.reRequestLocationPermission(requestCode)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The visible fragment gets the first chance to consume back.
        if(currentFragment?.handleBackPressed() == true) {
            return
        }

        // With nothing left to go back to, the default back handling runs and the activity
        // finishes.
        if (!viewModel.canGoBack()) {
            super.onBackPressed()
            finish()
        } else {
            // popScreen's result decides whether the leaving fragment is removed for good or only
            // hidden for reuse.
            val removeCurrent = viewModel.popScreen()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.activity_slide_in_from_left,
                R.anim.activity_slide_out_to_right)

            currentFragment?.let { previousFragment ->
                if (removeCurrent) {
                    previousFragment.setHiddenState(true)
                    transaction.remove(previousFragment)
                } else {
                    transaction.hide(previousFragment)
                }
                // The screen now on top of the view model's stack is resolved from the app data
                // and its fragment is found by tag.
                viewModel.currentScreen?.let { currentScreen ->
                    val cloudApp = viewModel.microAppData.value
                    val screen = cloudApp?.getScreen(currentScreen)

                    screen?.let { targetScreen ->
                        val fragment =
                            supportFragmentManager.findFragmentByTag(targetScreen.name) as ScreenFragment?
                                ?: ScreenFragment.newInstance(
                                viewModel.appId ?: "",
                                viewModel.appVersion,
                                viewModel.categoryAppId,
                                targetScreen.name,
                                metricsId)

                        // Navigation is hidden when no further back step remains, e.g. when one
                        // screen is left.
                        fragment.setNavigationHidden(!viewModel.canGoBack())
                        currentFragment = fragment

                        viewModel.navigation.value = targetScreen

                        // Allows state loss so a back press that arrives after state saving does
                        // not throw.
                        transaction.show(fragment).commitAllowingStateLoss()

                        reset()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_microapp)
        // Registered before the view model is set up, so fragments attached during the initial
        // screen already get these callbacks.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentCallbacks(),
            false)

        initViewModel()

        mainFragContainer = findViewById(R.id.micro_app_screen_container)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Records the exit event before stopping location updates.
        analyticsTrackVisible(false)
        permissionsDelegate.stopLocationUpdates()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back key presses always go through onBackPressed and are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button acts as back, and the item is still passed to the
            // superclass.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results go only to the permissions delegate.
        permissionsDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override suspend fun executeAction(
        component: FieldComponent<*>?,
        viewModel: ViewModel?
    ): Boolean {
        // A missing component counts as success, so callers such as the initial-screen step go
        // ahead and show the screen.
        if (component == null) {
            return true
        }

        val actionResult = actionsDelegate.executeAction(this, component, viewModel)

        // Nothing more to do when the action was not handled
        if (!actionResult.isHandled()) {
            // Returning false stops the caller from showing the target screen.
            return false
        }

        // Each entry pairs an action code with its result data
        for ((actionType, data) in actionResult) {
            when (actionType) {
                // Codes other than 658, 750 and 0 are ignored.
                658 -> onBackPressed()
                750 -> (data as NavigateResultData?)?.let { result ->

                    val clearStack = result.clearStack
                    val screen = result.screen
                    val initialAction = screen.initialAction

                    // Recurses on the target screen's initial action and navigates only if that
                    // returns true.
                    if (executeAction(initialAction, null)) {
                        showFragment(screen, clearStack)
                    }
                }
                0 -> reset()
            }
        }
        return actionResult.isHandled()
    }

    /**
     * Shows a fragment's menu when it attaches and hides it when it detaches.
     */
    internal inner class FragmentCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
            super.onFragmentAttached(fm, fragment, context)

            fragment.setMenuVisibility(true)
        }

        override fun onFragmentDetached(fm: FragmentManager, fragment: Fragment) {
            super.onFragmentDetached(fm, fragment)

            fragment.setMenuVisibility(false)
            // The first detach unregisters these callbacks, so later fragments no longer get their
            // menu visibility set here.
            supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
        }
    }
}
