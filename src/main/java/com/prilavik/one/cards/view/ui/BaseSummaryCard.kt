/*
 * A base LinearLayout for a summary card: it keeps the card's data, lazily inflates the header and
 * content views, and hands content building to a CardUIManager, which gets the inner action
 * executor and the summary touch listener. Taps on the summary and action code 750 both go through
 * CardStarter to open a detail activity by card id. The header's overflow button opens a popup
 * with dismiss and a bookmark toggle. A pending flag blocks a second toggle until the background
 * repository call returns. Action results can also reload the card or mark it dirty and notify
 * subscribers.
 */
package com.prilavik.one.cards.view.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.prilavik.one.Analytics.models.Timing
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.Card
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.FieldComponent
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.imagetools.dpToPx
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.tracking.TimingTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
abstract class BaseSummaryCard(context: BaseActivity, starter: CardStarter, cardData: Card, inflater: LayoutInflater) : LinearLayout(context) {
    protected var offlineHeaderLayout: LinearLayout? = null
    /**
     * Set when a bookmark toggle is launched and cleared only after the repository call returns
     * inside the coroutine. While it is true, newly opened popups show the bookmark button
     * disabled and clicks on it are ignored.
     */
    private var bookmarkPending = false
    // UI components
    protected open val headerLayoutView: ViewGroup by lazy { inflater.inflate(R.layout.card_header, this, false) as ViewGroup }
    protected open val overflowMenu: View by lazy { headerLayoutView.findViewById<View>(R.id.overflow_menu) }
    protected open val contentLayout: ViewGroup by lazy { inflater.inflate(R.layout.card_content, this, false) as ViewGroup }

    // Action handlers
    protected val actionsContext: ActionExecutor = CardActions()

    // Quick access to frequently used objects
    protected val activity: BaseActivity = context
    val cardData: Card = cardData
    protected val inflater: LayoutInflater = inflater
    protected val starter: CardStarter = starter
    protected var actionsDelegate: ActionsDelegate = ActionsDelegate(cardData.definition, cardData.appId, cardData.appVersion, cardData.categoryId, cardData)
    /**
     * Being lazy matters here: summaryTouchListener is declared later in the class body. Deferring
     * creation until first access lets the manager receive the initialized listener rather than an
     * unset field.
     */
    protected val uiManager: CardUIManager by lazy { CardUIManager(contentLayout, activity, cardData, this, actionsContext, summaryTouchListener) }

    /**
     * Only dismisses the activity's progress dialog; reloadCard calls it after asking the manager
     * to reload.
     */
    fun refreshCard() {
        activity.dismissProgressDialog()
    }

    /**
     * Returns false only when starting content creation throws here; the exception is logged as a
     * warning rather than rethrown.
     */
    open fun openSummaryScreen(): Boolean {
        try {
            uiManager.startContentCreationAsync("SummaryScreen")
        } catch (e: Exception) {
            AppLogger.logWarning(e.message, e)
            return false
        }
        return true
    }

    /**
     * Both the executor's reset() and action code 0 route here.
     */
    protected open fun reloadCard() {
        uiManager.loadCloudApplication(cardData.definition)
        refreshCard()
    }

    /**
     * Shows the overflow menu button and attaches a popup with the dismiss and bookmark actions to it
     *
     * @param dismissAllowed whether the dismiss action is offered for a pinned card
     */
    @SuppressLint("RestrictedApi")
    fun ensureOverflowMenu(dismissAllowed: Boolean) {
        overflowMenu.visibility = View.VISIBLE

        // The popup is inflated anew on every click, so the dismiss row and bookmark state reflect
        // the repository at that moment.
        overflowMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Create the popup window
                val v = inflate(activity, R.layout.card_overflow_menu, null)
                val popupWindow = PopupWindow(v)
                popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow.isFocusable = true

                // Set an elevation value for the popup window
                // Call requires API level 21

                popupWindow.elevation = dpToPx(4).toFloat()

                // Set up the dismiss button
                if (dismissAllowed && cardData.isDismissable) {
                    // Dismiss is offered only when the caller allows it and the card itself is
                    // dismissable; otherwise the row is hidden.
                    val btnDismiss = v.findViewById<LinearLayout>(R.id.dismiss_button)
                    btnDismiss.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            CardRepository.dismissCard(cardData.cardId)
                            popupWindow.dismiss()
                        }

                    })
                } else {
                    v.findViewById<LinearLayout>(R.id.dismiss_button).visibility = View.GONE
                }

                // Set the initial state of the bookmark button
                val isBookmarked = CardRepository.isCardBookmarked(cardData.cardId)
                // Only the bookmarked case changes the icon and title; otherwise the layout's own
                // values stay.
                if (isBookmarked) {
                    (v.findViewById<View>(R.id.icon_bookmark) as ImageView).setImageResource(R.drawable.ic_star_filled)
                    (v.findViewById<View>(R.id.title_bookmark) as TextView).text = activity.getString(R.string.menu_bookmarks_remove)
                }

                // Set up the bookmark button
                val btnBookmark = v.findViewById<LinearLayout>(R.id.bookmark_button)
                // If a toggle started from an earlier popup is still running, this popup's button
                // starts disabled.
                btnBookmark.isEnabled = !bookmarkPending
                btnBookmark.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (bookmarkPending) return

                        bookmarkPending = true
                        // isBookmarked is the state read when the popup was opened
                        GlobalScope.launch {
                            // Writes the opposite of the state captured at open: a popup opened on
                            // a bookmarked card sends false.
                            CardRepository.toggleCardBookmarked(!isBookmarked, cardData.cardId)
                            bookmarkPending = false
                        }

                        // The popup closes at once, without waiting for the coroutine to finish.
                        popupWindow.dismiss()
                    }

                })

                // Show the popup window at the anchor offset
                popupWindow.showAsDropDown(view)
            }
        })
    }

    protected fun setOfflineHeaderHidden(hidden: Boolean) {
        val layout = offlineHeaderLayout
        // Visibility changes only when an offline header exists and the offline flag's value is
        // exactly true; a null value counts as disabled.
        if (layout != null && AppState.getOfflineEnabled().value == true)
            layout.visibility = if (hidden) View.GONE else View.VISIBLE
    }


    /**
     * Subclasses decide how the activity is started for a result; start always builds the intent
     * and passes request code 5555.
     */
    abstract class CardStarter protected constructor() {
        fun start(context: Context, card: Card) {
            startActivityForResult(createIntent(context, card), 5555)
        }

        /**
         * Overridable; the default targets CardDetailActivity and carries only the card id as an
         * extra.
         */
        open fun createIntent(context: Context, card: Card): Intent {
            val intent = Intent(context, CardDetailActivity::class.java)
            intent.putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", card.cardId)
            return intent
        }

        protected abstract fun startActivityForResult(intent: Intent, requestCode: Int)
    }

    /**
     * A touch listener that makes the summary section of a card clickable and fires off an intent to open
     * the detail activity for this card. Null if the card is not clickable.
     */
    protected val summaryTouchListener: View.OnTouchListener? = if (!cardData.definition.hasDetailOrListeningTools()) {
        // Cards whose definition has no detail or listening tools get no listener, so their
        // summary does not open anything.
        null
    } else object : View.OnTouchListener {
        /**
         * Raw screen coordinates of the last touch-down; moved is recomputed on each move from
         * these.
         */
        private var down: Pair<Float, Float>? = null
        private var moved = false
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    down = Pair(event.rawX, event.rawY)
                    moved = false
                }
                // A tap opens the detail screen only when the last move stayed within 10 px of the
                // touch-down. For a down at (100,200), a move to (108,205) keeps moved false,
                // while (111,200) sets it true. Because each move recomputes moved, a finger that
                // drifts out and comes back inside still counts as a tap. Only this case returns
                // true.
                MotionEvent.ACTION_UP -> if (!moved) {
                    TimingTracker.start(Timing.action_cardDetail)
                    // performClick is the card's own, not that of the touched view v.
                    performClick()
                    starter.start(activity, cardData)
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Compared against raw pixel deltas, not dp.
                    val distance = 10
                    // Without a recorded touch-down every move counts as a drag
                    moved = down?.let {
                        Math.abs(event.rawX - it.first) > distance || Math.abs(event.rawY - it.second) > distance
                    } ?: true
                }
            }
            return false
        }
    }

    private inner class CardActions : ActionExecutor {
        override fun reset() {
            reloadCard()
        }

        override suspend fun executeAction(component: FieldComponent<*>?, model: ViewModel?): Boolean {
            // A null component returns true without consulting the delegate; unhandled results
            // return false before any codes are read.
            val results = actionsDelegate.executeAction(activity, component ?: return true, model)
            if (!results.isHandled()) return false
            // Only the first value of each result is read; codes other than the three below are
            // ignored.
            for ((first) in results) {
                when (first.toInt()) {
                    // open the card detail
                    750 -> starter.start(activity, cardData)
                    // reload the card
                    0 -> reloadCard()
                    // mark the card dirty
                    189 -> {
                        cardData.isDirty = true
                        cardData.notifySubscribers()
                    }
                }
            }
            return results.isHandled()
        }
    }
}
