/*
 * Builds the views of one card screen inside a host layout and registers each one with
 * BoundFieldsHost so it can be filled again later. startContentCreationAsync runs on the main
 * dispatcher under a job that is cancelled when an AppCompatActivity host is destroyed. It looks
 * up the named screen, stores it in screen, and then takes either the top content (with a title
 * control and action bar) or only the bottom content, depending on contentSource. Each component
 * goes through createAndAddField, which creates the view, may attach the touch listener, sets
 * margins and registers the view. loadCloudApplication passes this host back to BoundFieldsHost to
 * refill the registered views.
 */
package com.prilavik.one.cards.view.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.app.AppScreen
import com.prilavik.one.app.Card
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.controls.CardTitleControl
import com.prilavik.one.controls.WebComponent
import com.prilavik.one.common.Logger
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.BoundFieldsHost
import com.prilavik.one.views.FullScreenWebControl
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class CardUIManager(
    private val mainLayout: ViewGroup,
    private val context: Context,
    private val card: Card,
    private val actionParent: ViewGroup,
    private val actionsContext: ActionExecutor,
    private val touchListener: View.OnTouchListener? = null,
    private val contentSource: ContentSource = ContentSource.Content
) : BoundFieldsHost, CoroutineScope {
    /**
     * This is set only inside startContentCreationAsync, so reading it before that runs throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var screen: AppScreen
    private val cardData = card.definition

    /**
     * Entries are added through BoundFieldsHost.addRefillCallback, for example the full-screen
     * step for web content.
     */
    override val refillCallbacks = mutableListOf<(() -> Unit)>()
    private val views = mutableListOf<View>()
    /**
     * This returns the backing list itself rather than a copy, so changes made through boundViews
     * land in views.
     */
    override val boundViews: MutableList<View> get() = views

    enum class ContentSource {
        Content, BottomContent
    }

    /**
     * This is the parent of every coroutine started from this scope, so cancelling it also cancels
     * a content build that is still running.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Only an AppCompatActivity context exposes a lifecycle here. With any other context, this
     * class never cancels job.
     */
    init {
        if (context is AppCompatActivity) {
            context.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    job.cancel()
                }
            })
        }
    }

    /**
     * Creates one component's view, adds it to mainLayout and registers it. The order matters
     * because the view must exist before the listener, layout params and registration are applied.
     */
    private fun createAndAddField(
        component: BaseComponent<*>,
        highlightData: Boolean,
        metricsId: Metrics.MetricsId
    ) {
        val definition = card.definition
        // The context must implement FullScreenWebControl, or this cast throws ClassCastException.
        val view = component.createView(
            context, definition, null, context as FullScreenWebControl, actionsContext,
            metricsId
        )
        if (highlightData) {
            touchListener?.let { applyTouchListener(view,it) }
        }
        mainLayout.addView(view, createLayoutParams(view))
        notifyViewAdded(view)
    }

    /**
     * Only AppFieldLayout views receive the listener; any other view type is left unchanged.
     */
    private fun applyTouchListener(view: View, touchListener: View.OnTouchListener) {
        when (view) {
            is AppFieldLayout<*> -> view.touchListener = touchListener
        }
    }

    private fun notifyViewAdded(view: View) {
        BoundFieldsHost.addBoundView(this, view)
    }

    private fun createLayoutParams(view: View): ViewGroup.LayoutParams {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The detail activity uses screen padding, and every other host uses card padding.
        val horizontalSpace = if (context is CardDetailActivity)
            LayoutDimens.getScreenPadding()
        else
            LayoutDimens.getCardPadding()
        // Fields flagged 1 are laid out without horizontal margins
        val horizontal = if (view is AppFieldLayout<*> && view.hasFlag(1)) 0 else horizontalSpace
        // Top and bottom each get controlSpace, so two neighbouring controls end up 2 ×
        // controlSpace apart. The negative padding set for Content cancels the outer margin of the
        // first and last control.
        params.setMargins(
            horizontal,
            LayoutDimens.controlSpace,
            horizontal,
            LayoutDimens.controlSpace
        )
        return params
    }

    /**
     * Returns a Deferred<Unit>. Because job is a plain Job, a failure here, such as a missing
     * screen, fails the Deferred and also cancels job.
     */
    fun startContentCreationAsync(screenName: String) = async {
        val metricsId: Metrics.MetricsId =
            Metrics.createMetricsId(context, card.appId, card.categoryId.toLong(), card.cardId)
        // The callback is read at the start and only invoked once all fields have been added.
        val metricsCallback = Metrics.callback
        AppLogger.logError(
            "Creating card\n" +
                    "Application ID: ${card.appId}\n" +
                    "Card ID: ${card.cardId}"

        )
        // screen must be assigned before its content is read here and before any later refill uses
        // it.
        screen = cardData.getScreen(screenName) ?: throw IllegalStateException("Card screen not found: " + screenName)
        val content = screen.appContent
        // This value is passed as highlightData, so the touch listener is attached only on
        // SummaryScreen.
        val summary = "SummaryScreen" == screenName

        // Only the Content branch has side effects (padding, title control, action bar);
        // BottomContent just returns its list.
        val list = when (contentSource) {
            ContentSource.Content -> {
                // Offset the vertical margins of the first and last controls
                mainLayout.setPadding(0, -LayoutDimens.controlSpace, 0, -LayoutDimens.controlSpace)

                // Cards of engine versions below 8 get an extra leading component: the card title
                if (cardData.engineVersion < 8) {
                    createAndAddField(CardTitleControl.sample, summary, metricsId)
                }

                // The action bar is added to actionParent rather than mainLayout, yet it is still
                // registered as a bound view.
                content.actions?.let {
                    val actionsWrapper = CardActionsWrapper(
                        context,
                        card,
                        it,
                        actionsContext,
                        this@CardUIManager
                    )
                    actionParent.addView(actionsWrapper)
                    notifyViewAdded(actionsWrapper)
                }
                content.topContent
            }
            ContentSource.BottomContent -> content.bottomContent
        }
        // A null or empty list returns early, so metricsCallback is not invoked in that case.
        if (list.isNullOrEmpty()) return@async
        // This is checked once over the whole list: a single full-screen WebComponent is enough.
        val isForWeb = list.any { it is WebComponent && it.isFullScreen }
        list.forEach {
            createAndAddField(it, summary, metricsId)
        }
        // Full-screen mode applies only when the host is CardDetailActivity; other hosts just get
        // the fields.
        if (isForWeb && context is CardDetailActivity) {
            // Full-screen mode is handed to the refill callbacks rather than applied here.
            BoundFieldsHost.addRefillCallback(this@CardUIManager) {
                (context as CardDetailActivity).enableFullScreen(
                    mainLayout,
                    mainLayout
                )
            }

        }
        metricsCallback()

    }

    /**
     * Fills the card's views again from the application's view model, after an action changed it.
     */
    fun loadCloudApplication(cloudApplication: CloudApplication) =
        BoundFieldsHost.refillBoundViews(this, cloudApplication)
}
