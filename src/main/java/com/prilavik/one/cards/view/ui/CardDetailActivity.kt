package com.prilavik.one.cards.view.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.activities.AppFieldContainerActivity
import com.prilavik.one.app.Card
import com.prilavik.one.app.ViewModel
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.cardtimer.CardRemovalViewModel
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.TimingTracker
import com.prilavik.one.utils.showToast
import com.prilavik.one.views.ScreenHeader
import kotlinx.coroutines.launch

/**
 * The detail screen of one card: its DetailScreen (or, without one, its SummaryScreen) drawn by
 * the engine, with the screen's bottom content below.
 *
 * Extras: EXTRA_CARD_ID (Long) names the card; EXTRA_PUSH_ANIMATION slides the screen in from the
 * bottom; EXTRA_SHOW_BACK_BUTTON adds a back button to the header. The header's close button
 * finishes with result 1833, which also closes a PushActivity that started this screen.
 */
class CardDetailActivity : AppFieldContainerActivity() {

    private val cardId by lazy { intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", -1L) }
    private val pushAnimation by lazy {
        intent.getBooleanExtra("com.prilavik.one.CardDetailActivity.EXTRA_PUSH_ANIMATION", false)
    }

    // Closes the screen when the repository removes the card (dismissed or completed).
    private val removalViewModel: CardRemovalViewModel by viewModels(factoryProducer = {
        CardRemovalViewModel.Factory(cardId) { finish() }
    })

    private lateinit var card: Card
    private lateinit var actionsDelegate: ActionsDelegate
    private var contentManager: CardUIManager? = null
    private var bottomManager: CardUIManager? = null

    private val scrollView by lazy { findViewById<NestedScrollView>(R.id.content_scrollview) }
    private val contentLayout by lazy { findViewById<LinearLayout>(R.id.card_detail_content) }
    private val actionsLayout by lazy { findViewById<LinearLayout>(R.id.card_actions_parent) }
    private val bottomLayout by lazy { findViewById<FrameLayout>(R.id.bottom_content) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (pushAnimation) {
            overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_no_animation)
        }
        setContentView(R.layout.activity_card_detail)
        val header = findViewById<ScreenHeader>(R.id.toolbar)
        if (intent.getBooleanExtra("com.prilavik.one.CardDetailActivity.EXTRA_SHOW_BACK_BUTTON", false)) {
            header.setBackVisible(true)
        }
        // Creating the view model starts its watch for the card's removal. It outlives a rotation,
        // so each new instance of the screen hands it its own finish.
        removalViewModel.onCardRemoved = { finish() }

        lifecycleScope.launch {
            // The pooled card, else the card loaded from the server and pooled.
            val loaded = CardRepository.getCard(cardId) ?: CardRepository.getCard(cardId, false)
            if (loaded == null) {
                showToast(R.string.toast_card_not_available_anymore)
                finish()
                return@launch
            }
            showCard(loaded, header)
        }
    }

    private fun showCard(loaded: Card, header: ScreenHeader) {
        card = loaded
        actionsDelegate = ActionsDelegate(card.definition, card.appId, card.appVersion, card.categoryId, card)
        val screenName = if (card.definition.getScreen("DetailScreen") != null) "DetailScreen" else "SummaryScreen"
        val screen = card.definition.getScreen(screenName)
        header.setLocalizedTitle(card.definition, screen?.getHeaderTitle() ?: card.definition.name)

        val actions = DetailActions()
        contentManager = CardUIManager(contentLayout, this, card, actionsLayout, actions).also {
            it.startContentCreationAsync(screenName)
        }
        if (!screen?.appContent?.bottomContent.isNullOrEmpty()) {
            val bottomContent = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            addBottomView(bottomContent, false)
            bottomManager = CardUIManager(
                bottomContent, this, card, bottomContent, actions,
                contentSource = CardUIManager.ContentSource.BottomContent
            ).also { it.startContentCreationAsync(screenName) }
        }
        TimingTracker.stop(Timing.action_cardDetail)
    }

    /**
     * Puts [view] below the scrolling content; with [replace] it takes the place of the views put
     * there before.
     */
    fun addBottomView(view: View, replace: Boolean) {
        if (replace) bottomLayout.removeAllViews()
        bottomLayout.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        bottomLayout.visibility = View.VISIBLE
    }

    /** Scrolls to the end of the card, where the new comment shows. */
    fun onCommentPosted() {
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
    }

    /** Sizes a full-screen web control of the card to the screen. */
    fun enableFullScreen(root: ViewGroup, container: ViewGroup) {
        handleFullScreenWebControl(root, container)
    }

    override fun finish() {
        super.finish()
        if (pushAnimation) {
            overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_out_to_bottom)
        }
    }

    private inner class DetailActions : ActionExecutor {
        override fun reset() {
            contentManager?.loadCloudApplication(card.definition)
            bottomManager?.loadCloudApplication(card.definition)
        }

        override suspend fun executeAction(component: FieldComponent<*>?, viewModelScope: ViewModel?): Boolean {
            val results = actionsDelegate.executeAction(this@CardDetailActivity, component ?: return true, viewModelScope)
            if (!results.isHandled()) return false
            for ((code) in results) {
                when (code) {
                    // go back
                    658 -> finish()
                    // redraw the card
                    0 -> reset()
                    // mark the card dirty
                    189 -> {
                        card.isDirty = true
                        card.notifySubscribers()
                    }
                    else -> AppLogger.logInfo("Card detail ignores action result $code")
                }
            }
            return true
        }
    }
}
