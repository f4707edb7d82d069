/*
 * Builds and runs one screen of a cloud application inside a fragment, and also acts as the host
 * that the screen's fields call back into. Once the activity exists, onActivityCreated reads the
 * fragment arguments, gets the shared MicroAppViewModel and observes its application data. Each
 * application it receives is searched for the named screen, which is then laid out as plain
 * content or as tabs, given a toolbar, and filled with controls. Views created along the way are
 * registered as bound views so that startCloudApplication can refresh them. Field layouts
 * registered through addLifeCycleListener are held weakly and receive the fragment's lifecycle,
 * back-press and picture-result callbacks.
 */
package com.prilavik.one.microapp.view.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.prilavik.one.mytemobile.R
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.models.OneError
import com.prilavik.one.common.base.BaseFragment
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.app.AppScreen
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.controls.ContentPanel
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.controls.WebComponent
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.microapp.viewmodel.MicroAppViewModel
import com.prilavik.one.tabs.TabPagerAdapter
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.views.AppButtonField
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.BoundFieldsHost
import com.prilavik.one.views.Dismissible
import com.prilavik.one.views.FieldCallbacks
import com.prilavik.one.views.FooterLayout
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.LifecycleCallbacks
import com.prilavik.one.views.ScreenHeader
import com.prilavik.one.views.AppWebViewField

import java.util.Collections
import java.util.WeakHashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * This [androidx.fragment.app.Fragment] is responsible for building the user interface of
 * a screen of a [CloudApplication].
 */
class ScreenFragment : BaseFragment(), AppWebViewField.SupportsFullScreen, FullScreenWebControl, BoundFieldsHost {

    /**
     * Found inside fragment_screen in onCreateView, so it must not be read before that call; the
     * tab pager and the full-screen video container are added straight into it.
     */
    private lateinit var rootLayout: CoordinatorLayout
    /**
     * Set only by inflateScreenContent, so it stays null on tabbed screens, where addControls then
     * returns without adding top content.
     */
    private var screenContent: ViewGroup? = null
    /**
     * Assigned in the microAppData observer before any layout step runs, because every inflate and
     * header method reads it.
     */
    override lateinit var screen: AppScreen
    private var tabsAdapter: TabPagerAdapter? = null
    /**
     * Read by updateHeader, so setNavigationHidden must be called before the header is built or
     * shown again to have an effect.
     */
    private var navigationHidden = false
    /**
     * Set to the hosting activity before inflation, because the footer, tab adapter, controls and
     * context action all receive or use it.
     */
    private lateinit var actionsContext: ActionExecutor
    /**
     * Read from the arguments in onActivityCreated; a missing value throws there instead of
     * leaving this property uninitialised.
     */
    private lateinit var metricsId: Metrics.MetricsId
    /**
     * Backed by a WeakHashMap, so field layouts drop out of the set once nothing else references
     * them and need no explicit removal.
     */
    private val fieldLayouts: MutableSet<AppFieldLayout<*>> =
        Collections.newSetFromMap(WeakHashMap())
    /**
     * Exposed to BoundFieldsHost as refillCallbacks.
     */
    private val pendingActions = mutableListOf<() -> Unit>()
    /**
     * Exposed as boundViews; attachView appends every toolbar, footer, pager and control view
     * here.
     */
    private val viewList = mutableListOf<View>()
    /**
     * A SupervisorJob, so one failed action coroutine does not cancel the others; onDestroy
     * cancels it and with it every coroutine launched from this fragment.
     */
    private val ktJob = SupervisorJob()
    /**
     * Keyed weakly by picture-chooser button, holding the callback each one registered through
     * loadBitmap.
     */
    private val pictureChoosers: MutableMap<AppButtonField, (Bitmap?) -> Unit> = WeakHashMap()
    private lateinit var viewModel: MicroAppViewModel

    /**
     * Points at the non-full-screen content, which is the micro_app_content view on plain screens
     * and the ViewPager on tabbed ones.
     */
    lateinit var noFullScreenContainer: View

    /**
     * Null until one of the two inflate methods has assigned noFullScreenContainer.
     */
    override val contentView: View?
        get() = if (::noFullScreenContainer.isInitialized) noFullScreenContainer else null

    /**
     * handleBackPressed offers the back press to this container first and treats null as not
     * handled.
     */
    override var videoContainer: AppWebViewField.FullScreenVideoContainer? = null

    // Views of fragment_screen and fragment_screen_content
    private val toolbar: ScreenHeader get() = requireView().findViewById(R.id.toolbar)
    /**
     * Each of these getters calls findViewById through requireView on every access, so they throw
     * while the fragment has no view.
     */
    private val appbar: AppBarLayout get() = requireView().findViewById(R.id.appbar)
    private val screen_content: ViewGroup get() = requireView().findViewById(R.id.screen_content)
    private val screen_sticky_footer: ViewGroup get() = requireView().findViewById(R.id.screen_sticky_footer)

    override val refillCallbacks: MutableList<() -> Unit>
        get() = pendingActions

    override val boundViews: MutableList<View>
        get() = viewList

    /**
     * Launched coroutines run on the main thread and end when ktJob is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = ktJob + Dispatchers.Main


    companion object {

        /**
         * Returns a new instance of [ScreenFragment].
         */
        fun newInstance(appId: String, version: String?, categoryAppId: Int, screenName: String, metricsId: Metrics.MetricsId): ScreenFragment {
            // The argument keys written here must match those read in onActivityCreated; version
            // may be null, while the metrics id is required there.
            return ScreenFragment().apply {
                val args = Bundle().apply {
                    putString("com.prilavik.one.ARG_APP_ID", appId)
                    putString("com.prilavik.one.ARG_APP_VERSION", version)
                    putInt("com.prilavik.one.ARG_CATEGORY_APP_ID", categoryAppId)
                    putString("com.prilavik.one.ARG_SCREEN_NAME", screenName)
                    putParcelable("com.prilavik.one.args.METRICS_ID", metricsId)
                }

                arguments = args
            }
        }
    }

    private fun setRefreshColors(layout: SwipeRefreshLayout, primary: Int?, secondary: Int?) {
        // Colours are applied only when both are known, so the first of the two colour observers
        // to fire does nothing until the other one has a value.
        if (primary != null && secondary != null) {
            layout.setColorSchemeColors(
                primary,
                secondary
            )
        }
    }
    private fun configureToolbar(activity: AppCompatActivity, cloudApplication: CloudApplication) {
        // Registered as a bound view so that a refresh also updates the header.
        attachView(toolbar)
        activity.setSupportActionBar(toolbar)
        // enable up navigation
        activity.supportActionBar?.apply {
            // The title is hidden here because updateHeader places the screen's resolved title
            // into the ScreenHeader view itself.
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
            setHomeButtonEnabled(false)
            // Runs inside the action bar's apply block, but it acts only on the toolbar and the
            // screen.
            updateHeader(cloudApplication)
        }

    }

    private fun inflateScreenContent(context: Context, inflater: LayoutInflater, cloudApplication: CloudApplication) {
        // Also assigned here so that contentView has a value on plain screens.
        noFullScreenContainer = rootLayout.findViewById(R.id.micro_app_content)
        val contentReplacement = noFullScreenContainer.findViewById<ViewGroup>(R.id.content)
        // Inflated without attaching it, so it can first be wrapped in a SwipeRefreshLayout and
        // then added as a whole.
        val content = inflater.inflate(
            R.layout.fragment_screen_content,
            contentReplacement,
            false
        )

        val contentLayout = content.findViewById<ViewGroup>(R.id.screen_content)
        // Negative top and bottom padding of one controlSpace, so with controlSpace 16 the content
        // box starts 16 pixels above its container.
        contentLayout.setPadding(0, -LayoutDimens.controlSpace, 0, -LayoutDimens.controlSpace)
        screenContent = contentLayout

        val refreshAction = screen.refreshAction
        // Falls back to the bare content when the screen has no refresh action or the fragment has
        // no activity.
        val view = createRefreshLayout(refreshAction, content) ?: content

        // Set up the footer.
        screen.footer?.let { footer ->
            val footerLayout = FooterLayout(context, cloudApplication, footer, metricsId, this, actionsContext)
            // The footer goes into the sticky footer area.
            screen_sticky_footer.addView(footerLayout)
            attachView(footerLayout)
        }

        contentReplacement.addView(view)
    }

    /**
     * Inflates a ViewPager into the root layout and a TabLayout into the app bar, then hands both
     * to a TabPagerAdapter that owns the pages addScreenContent later fills.
     */
    private fun inflateTabs(inflater: LayoutInflater, cloudApplication: CloudApplication, list: List<ContentPanel>) {
        // tablayout with viewpager
        activity?.let {
            val screenContent = inflater.inflate(
                R.layout.default_tabs_viewpager,
                rootLayout,
                false
            ) as ViewPager

            // The pager becomes the container that is left when a web control goes full screen.
            noFullScreenContainer = screenContent

            val view = createRefreshLayout(screen.refreshAction, screenContent)
                ?: screenContent
            rootLayout.addView(view)

            val tabLayout = rootLayout.findViewById<AppBarLayout>(R.id.appbar)
            val tabs = inflater.inflate(R.layout.fragment_screen_tabs, tabLayout, false) as TabLayout
            // The tab indicator follows the app's primary colour for as long as the view lifecycle
            // lasts; a null colour leaves it unchanged.
            AppState.getPrimaryColor().observe(viewLifecycleOwner, Observer<Int?> { colour ->
                colour?.let { tabs.setSelectedTabIndicatorColor(it) }
            })
            tabLayout.addView(tabs)

            tabsAdapter = TabPagerAdapter(
                this,
                list,
                cloudApplication,
                tabs,
                screenContent,
                actionsContext,
                metricsId
            )

            attachView(screenContent)
        }
    }

    /**
     * Called on the first build and again from onHiddenChanged, so it must stay safe to repeat.
     */
    private fun updateHeader(cloudApplication: CloudApplication) {
        updateHeaderTitle(cloudApplication)
        // The back arrow shows unless setNavigationHidden(true) was called.
        toolbar.setBackVisible(!navigationHidden)
        screen.contextAction?.let { action ->
            toolbar.setContextActionWithViewModel(action.getDataBinding(), View.OnClickListener {
                // Runs the context action in this fragment's scope, so it stops if the fragment is
                // destroyed.
                launch {
                    actionsContext.executeAction(
                        action
                    )
                }
            }, cloudApplication.viewModel)
        }
    }

    private fun updateHeaderTitle(cloudApplication: CloudApplication) {
        val appViewModel = cloudApplication.viewModel
        // The raw header title is resolved against the application's view model before it is
        // shown.
        toolbar.setHeaderTitle(appViewModel.resolveBindings(screen.getHeaderTitle()))
    }

    private fun addChildView(group: ViewGroup, view: View) {
        // The first visible child gets screen padding as its top margin, and later children get
        // controlSpace.
        val layoutParams = buildLayoutParams(view, !hasVisibleChild(group))
        group.addView(view, layoutParams)
        // Every control added here is also registered for bound-view refreshes.
        attachView(view)
    }

    private fun createRefreshLayout(refreshAction: FieldComponent<*>?, contentView: View): SwipeRefreshLayout? {

        // If no activity or no refresh action is available bail.
        val activity = activity ?: return null
        refreshAction ?: return null

        // Created with the activity as its context, which is why a missing activity returns null
        // above.
        val swipeLayout = SwipeRefreshLayout(activity)

        // set up the colours
        AppState.getPrimaryColor().observe(viewLifecycleOwner, Observer<Int?> { colour ->
            setRefreshColors(swipeLayout, colour, AppState.getDarkPrimaryColor().value)
        })
        // Two observers are needed because each colour can arrive on its own; each one reads the
        // other colour's current value.
        AppState.getDarkPrimaryColor().observe(viewLifecycleOwner, Observer<Int?> { colour ->
            setRefreshColors(swipeLayout, AppState.getPrimaryColor().value, colour)
        })

        // The wrapper takes over the content's layout params so that it fills the same slot the
        // content would have.
        swipeLayout.layoutParams = contentView.layoutParams
        swipeLayout.addView(contentView)

        // The listener clears the spinner itself after the action has run.
        swipeLayout.setOnRefreshListener(SwipeRefreshListener(refreshAction, swipeLayout, this))
        return swipeLayout
    }

    /**
     * Worked example with screen padding 24 and controlSpace 16: a first plain view gets margins
     * of 24, 24, 24, 16 and any later view 24, 16, 24, 16, while a flagged field layout gets 0,
     * 16, 0, 16 in either position.
     */
    private fun buildLayoutParams(view: View, isFirst: Boolean): ViewGroup.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        var left = LayoutDimens.getScreenPadding()
        var right = LayoutDimens.getScreenPadding()
        var top = if (isFirst) LayoutDimens.getScreenPadding() else LayoutDimens.controlSpace
        val bottom = LayoutDimens.controlSpace

        // Flag 1 removes the horizontal margins
        if (view is AppFieldLayout<*> && view.hasFlag(1)) {
            left = 0

            if (isFirst) {
                // A full-width first field uses the smaller control spacing instead of screen
                // padding at the top.
                top = LayoutDimens.controlSpace
            }

            right = 0
        }

        layoutParams.setMargins(left, top, right, bottom)
        return layoutParams
    }

    /**
     * Reports whether any child of the group is VISIBLE, so a group whose children are all GONE or
     * INVISIBLE still counts as empty.
     */
    private fun hasVisibleChild(group: ViewGroup): Boolean {
        val childCount = group.childCount
        if (childCount == 0) {
            return false
        }

        for (i in 0 until childCount) {
            val child = group.getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                return true
            }
        }

        return false
    }

    private fun addScreenContent(activity: AppCompatActivity, cloudApplication: CloudApplication) {
        // Starts a load trace that the finally block always stops, even when building fails.
        val stopTrace = Metrics.traceScreenLoad(metricsId)
        val appContent = screen.appContent
        // Any exception while creating controls is logged and posted as an error, and the part of
        // the screen built up to that point stays in place.
        try {
            // There's a search control, so add it to the layout
            appContent.searchField?.let { searchField ->
                context?.let { context ->
                    val appViewModel = cloudApplication.viewModel
                    val searchView = searchField.createView(context, cloudApplication, appViewModel, this, actionsContext, metricsId)
                    // Index 1 places the search view right after the first child of the app bar.
                    rootLayout.findViewById<ViewGroup>(R.id.appbar).addView(searchView, 1)
                }
            }
            // Tabbed screens fill the pages of tabsAdapter, while plain screens fill screenContent
            // and the sticky footer.
            if (appContent.tabs != null) {
                // add components to each tab view
                val tabViews = appContent.tabs
                tabViews.forEachIndexed { i, tab ->
                    tab.children?.let { tabChildren ->
                        addControls(tabsAdapter?.getPageBody(i), tabChildren, cloudApplication)
                    }

                    // bottom content shows in viewpager universally or on a tab
                    val bottomContent = tab.bottom
                    // A tab's own bottom list is used only when it is a non-empty ArrayList;
                    // otherwise the screen-wide bottom content is added to that page's content
                    // area.
                    if (bottomContent != null && bottomContent is ArrayList<*> && bottomContent.isNotEmpty()){
                        addControls(tabsAdapter?.getPageContent(i), bottomContent as List<BaseComponent<*>>, cloudApplication)
                    } else {
                        appContent.bottomContent?.let { picker ->
                            addControls(tabsAdapter?.getPageContent(i), picker, cloudApplication)
                        }
                    }
                }
            } else {
                // add components to the screen as normal
                addControls(screenContent, appContent.topContent, cloudApplication)
                // On plain screens the bottom content goes into the sticky footer instead of the
                // scrolling content.
                appContent.bottomContent?.let { picker ->
                    addControls(screen_sticky_footer, picker, cloudApplication)
                }
            }
        } catch (ex: Exception) {
            // log, post an error and continue
            AppLogger.logInfo(ex.message, ex)
            MessageQueue.postError(OneError(true))
        } finally {
            // Make sure we stop tracing this action.
            stopTrace()
        }
    }

    /**
     * Creates each component's view with a null view model, adds it through addChildView, and
     * queues full-screen web handling when at least one web component asks for it.
     */
    private fun addControls(group: ViewGroup?, list: List<BaseComponent<*>>, cloudApplication: CloudApplication) {
        if (group == null) {
            return
        }

        // Returns without adding anything when the fragment has no context.
        val context = context ?: return
        var isFullscreen = false
        for (widget in list) {
            val view = widget.createView(context, cloudApplication, null, this, actionsContext, metricsId)
            addChildView(group, view)
            if (widget is WebComponent && widget.isFullScreen) {
                isFullscreen = true
            }
        }
        // If one of the components is a full screen web component then
        // take some additional actions to ensure that it the full screen
        // display on the webview
        if (isFullscreen) {
            // Posted to the view's queue, so the full-screen handling runs after the views just
            // added have been laid out; if there is no view, the block is dropped.
            runWhenReady {
                val root = group
                val container = group
                handleFullScreenWebControl(root, container)
            }
        }
    }

    /**
     * Set whether the navigation arrow is hidden.
     */
    fun setNavigationHidden(hidden: Boolean) {
        navigationHidden = hidden
    }

    fun setHiddenState(hidden: Boolean) {
        // Do nothing
    }

    /**
     * Refreshes the bound views of this screen from the application's view model, for instance
     * after an action changed its data.
     */
    fun startCloudApplication(cloudApplication: CloudApplication) {
        // Works on the views gathered by attachView and the callbacks in pendingActions.
        BoundFieldsHost.refillBoundViews(this, cloudApplication)
    }

    // Registers a view for startCloudApplication's refresh.
    private fun attachView(view: View) = BoundFieldsHost.addBoundView(this, view)

    // Runs the block once the fragment's view has been laid out.
    private fun runWhenReady(block: () -> Unit) = view?.post(block)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base fragment gets the result only when handleActivityResult reports that it did not
        // consume it.
        if (!handleActivityResult(activity, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun deliverBitmap(bitmap: Bitmap?) {
        // Every registered chooser receives the same bitmap, not only the one that asked for it.
        pictureChoosers.values.forEach {
            it(bitmap)
        }
    }

    override fun loadBitmap(pictureChooserView: AppButtonField, callback: (Bitmap?) -> Unit) {
        // Registering again for the same button replaces its earlier callback.
        pictureChoosers[pictureChooserView] = callback
    }

    /**
     * Worked example: with a 2000-pixel screen, a 200-pixel app bar, a 60-pixel status bar,
     * controlSpace 16 (making content padding -32), no parent padding and a 100-pixel footer, the
     * result is 2000 - 200 - 60 + 32 - 0 - 100 = 1672. It returns -1 when there is no context.
     */
    override val availableHeight: Int get() {
        val context = context ?: return -1
        val resources = resources
        // Grab the total height of the screen
        val screenHeight = resources.displayMetrics.heightPixels
        // Remove the height of the top app bar and the status bar
        val layout = appbar
        // Uses measured heights, so the value is only meaningful once the app bar and footer have
        // been measured.
        val appBarHeight = screenHeight - layout.measuredHeight - AppUtils.getStatusBarHeight(
                context
            )
        // Remove the padding around the screen's content from the height
        val contentLayout = screen_content
        val paddingHeight = contentLayout.paddingBottom + contentLayout.paddingTop
        val contentHeight = appBarHeight - paddingHeight

        // A content layout without a parent adds no padding.
        val parentPadding = (contentLayout.parent as View?)?.let {
            it.paddingBottom + it.paddingTop
        } ?: 0
        val stickyFooter = screen_sticky_footer
        return contentHeight - parentPadding - stickyFooter.measuredHeight
    }

    override fun addLifeCycleListener(field: AppFieldLayout<*>) {
        fieldLayouts.add(field)
        if (field is FieldCallbacks) {
            // A field added after onResume has already run would otherwise miss onShow, so it is
            // shown right away; earlier fields get onShow from onResume.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                launch {
                    field.onShow()
                }
            }
        }
    }

    /**
     * Returns true when the video container or a dismissible field consumed the back press.
     */
    fun handleBackPressed(): Boolean {
        val handled = videoContainer?.handleBackPressed() ?: false
        if (!handled) {
            // Only the first dismissible field found is dismissed, and the weak set has no defined
            // iteration order.
            fieldLayouts.forEach { field ->
                if (field is Dismissible && field.isDismissible()) {
                    field.dismiss()
                    return true
                }
            }
        }

        return handled
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reads the application data the observer last received, and does nothing before any has
        // arrived.
        val cloudApplication = viewModel.microAppData.value
        if (cloudApplication != null && !hidden) {
            // Force page title to be updated when shown again
            updateHeader(cloudApplication)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_screen, container, false)
        // The video container is added to the root so that full-screen web video can be shown
        // above the content.
        rootLayout = rootView.findViewById<View>(R.id.main_content) as CoordinatorLayout
        context?.let {
            rootLayout.addView(AppWebViewField.createFullScreenVideoContainer(it))
        } ?: AppLogger.logInfo("Tried to add full screen video container to detached fragment.")
        return rootView
    }

    override fun onDestroy() {
        // Fields are destroyed before the base class, and ktJob is cancelled last.
        fieldLayouts.forEach { view ->
            if (view is LifecycleCallbacks) {
                view.onDestroy()
            }
        }

        super.onDestroy()
        ktJob.cancel()
    }

    override fun onPause() {
        // Fields are hidden before the fragment pauses and shown again only after super.onResume,
        // so the hide and show calls bracket the fragment's resumed state.
        fieldLayouts.forEach { view ->
            if (view is FieldCallbacks) {
                view.onHide()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        fieldLayouts.forEach { view ->
            if (view is FieldCallbacks) {
                view.onShow()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Each field writes its own state into the shared bundle before the base class saves it.
        fieldLayouts.forEach { view ->
            if (view is LifecycleCallbacks) {
                view.onSaveState(outState)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        fieldLayouts.forEach { view ->
            if (view is LifecycleCallbacks) {
                view.onStart()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        fieldLayouts.forEach { view ->
            if (view is LifecycleCallbacks) {
                view.onStop()
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        fieldLayouts.forEach { view ->
            if (view is LifecycleCallbacks) {
                view.onLowMemory()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity?)?.let { activity ->
            val appId = arguments?.getString("com.prilavik.one.ARG_APP_ID")
            val appVersion = arguments?.getString("com.prilavik.one.ARG_APP_VERSION")
            // getInt yields 0 for a missing key, so this is null only when the arguments bundle
            // itself is null.
            val categoryAppId = arguments?.getInt("com.prilavik.one.ARG_CATEGORY_APP_ID")
            if (appId == null || categoryAppId == null) {
                AppLogger.logInfo("Could not load screen without proper arguments. " +
                        "appId = $appId, " +
                        "appVersion = $appVersion, " +
                        "categoryAppId = $categoryAppId")
                return
            }
            // Without a screen name there is nothing to look up, so setup stops after logging.
            val screenName = arguments?.getString("com.prilavik.one.ARG_SCREEN_NAME") ?: kotlin.run {
                AppLogger.logInfo("There was no screen name specified in ScreenFragment arguments.")
                return
            }
            metricsId = arguments?.getParcelable("com.prilavik.one.args.METRICS_ID")
                ?: throw IllegalStateException("Could not find com.prilavik.one.args.METRICS_ID parameter")
            // and then get the cloud apps datamodel
            viewModel = ViewModelProvider(
                activity,
                MicroAppViewModel.MicroAppViewModelFactory(
                    appId,
                    appVersion,
                    categoryAppId
                )
            ).get(MicroAppViewModel::class.java)
            // Every new application value rebuilds the screen from scratch. Each value is searched
            // for the named screen, and a missing screen leaves the fragment empty.
            viewModel.microAppData.observe(viewLifecycleOwner, Observer<CloudApplication?> { cloudApplication ->
                // Ensure there is an application
                cloudApplication?.run {
                    // look up the screen
                    val appScreen = getScreen(screenName)
                    if (appScreen != null) {
                        screen = appScreen
                        // all actions get executed against the activity
                        actionsContext = activity as ActionExecutor

                        val inflater = LayoutInflater.from(activity)
                        val list = screen.appContent.tabs
                        // A null or empty tab list gives a plain screen, while any tabs give the
                        // pager layout.
                        if (list.isNullOrEmpty()) {
                            inflateScreenContent(activity, inflater, this)
                        } else {
                            inflateTabs(inflater, this, list)
                        }

                        // set up the actionbar
                        configureToolbar(activity, this)

                        // show all the content
                        addScreenContent(activity, this)
                    }
                }
            })
        }
    }

    /**
     * Listens to [androidx.swiperefreshlayout.widget.SwipeRefreshLayout] refresh events,
     * executing the refresh action and then stopping the refresh indicator.
     */
    class SwipeRefreshListener(
        private val refreshAction: FieldComponent<*>,
        private val swipeLayout: SwipeRefreshLayout, private val fragment: ScreenFragment
    ) : SwipeRefreshLayout.OnRefreshListener {

        override fun onRefresh() {
            // Runs in the fragment's scope and clears the spinner once executeAction has returned.
            fragment.launch {
                fragment.actionsContext.executeAction(refreshAction)
                swipeLayout.isRefreshing = false
            }
        }
    }

}
