/*
 * Shows one card in a single-item list, opened either with a card id extra or with a link whose
 * path holds the id after a "card" segment. onCreate first sends users with no stored identity to
 * login; otherwise it launches a main-thread coroutine that resolves the id, loads the card
 * through CardRepository and hands it to the adapter. The card id lives in the view model, so it
 * survives recreation, and every new intent reloads the card. finish cancels pending loads and,
 * when this screen is the task root and a user exists, opens the main screen.
 */
package com.prilavik.one.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.app.Card
import com.prilavik.one.auth.token.Token
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.activities.viewholder.CardAdapter
import com.prilavik.one.cardtimer.CardTimerViewModel
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.TokenStore
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.main.view.ui.MainActivity
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.PermissionsDelegate
import com.prilavik.one.utils.showToast
import com.prilavik.one.utils.ValidityState
import com.prilavik.one.views.BottomSpaceDecoration
import com.prilavik.one.views.ScreenHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.kodein.di.instance

class PushActivity : AppFieldContainerActivity(), PermissionsDelegate.HasPermissionsDelegate {

    /**
     * SupervisorJob keeps one failed load from cancelling the scope for later loads; finish
     * cancels it, which stops any load still running.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private val userIdHandler: TokenStore by instance()

    private val cardFactory by lazy { CardDetailIntentFactory() }
    /**
     * Building this wires the decoration, layout manager and adapter onto the list, so first
     * access must come after setContentView or the list view is not found.
     */
    private val notificationAdapter by lazy {
        val recyclerView = findViewById<RecyclerView>(R.id.notification_list)
        CardAdapter(this, recyclerView, cardFactory, false).apply {
            // Any callback from the adapter's cards listener closes this screen.
            setCardsListener {
                finish()
            }
        }.also {
            recyclerView.addItemDecoration(
                BottomSpaceDecoration(
                    ImageUtils.getDimenPixelSize(R.dimen.stream_margins)
                )
            )
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = it
        }
    }

    /**
     * Lazy, so the delegate is only created once a permission result, activity result or onDestroy
     * needs it.
     */
    private val permissionsDelegate by lazy { PermissionsDelegate.getInstance(this) }
    /**
     * The callback closes this screen; onCreate sets the current instance's.
     */
    private val viewModel: CardTimerViewModel by viewModels(factoryProducer = {
        CardTimerViewModel.Factory {
            finish()
        }
    })

    override fun notifyConnectionListeners(isConnected: Boolean) {
        super.notifyConnectionListeners(isConnected)
        notificationAdapter.refresh(isConnected)
    }

    /**
     * When this screen was opened alone, for example from a notification, being task root means
     * closing it would leave the app, so the main screen is started instead, unless no user
     * exists.
     */
    override fun finish() {
        super.finish()
        job.cancel()
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_out_to_bottom)
        if (isTaskRoot && !isUserMissing()) {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    /**
     * A user counts as missing only when the token state is Empty, the program is not a
     * briribexONETenant one, and there is no non-blank user id.
     */
    private fun isUserMissing(): Boolean {
        val tokenState = Token.tokenState
        if (tokenState == ValidityState.Empty) {
            val programDetails = Token.loadProgramDetails()
            return (programDetails == null || !programDetails.briribexONETenant) && userIdHandler.token.isNullOrBlank()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Request codes 42 and 44 each re-request location permission under the same code.
            requestCode == 42 -> permissionsDelegate.reRequestLocationPermission(42)
            requestCode == 44 -> permissionsDelegate.reRequestLocationPermission(44)
            // Only this exact pair of request code and result code closes the screen; any other
            // result just reaches the base class.
            requestCode == 5555 && resultCode == 1833 -> finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before any layout is set, so a screen with no user never inflates or
        // loads anything.
        if (isUserMissing()) {
            AppLogger.logEvent("Tried to start MainActivity without any user information.")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        overridePendingTransition(
                R.anim.activity_slide_in_from_bottom,
                R.anim.activity_no_animation
        )
        // The view model outlives a rotation, so each new instance of the screen hands it its own
        // finish.
        viewModel.onCardRemoved = { finish() }
        // Dispatchers.Main posts the coroutine rather than running it inline, so its body runs
        // after setContentView below and can find the toolbar and list.
        createOrUpdateCard(intent)
        setContentView(R.layout.activity_push)
    }

    private fun createOrUpdateCard(intent: Intent) = scope.launch {
        showProgressMessage(getString(R.string.push_loading_card))
        // -1 means no id extra was passed, which makes the code fall back to the link.
        viewModel.cardId = intent.getLongExtra("com.prilavik.one.Card.EXTRA_CARD_ID", -1L)

        findViewById<ScreenHeader>(R.id.toolbar).setHeaderTitle(
            if (intent.getBooleanExtra("com.prilavik.one.extra.IS_FROM_NOTIFICATION", false)) {
                getString(R.string.notification_title)
            } else {
                ""
            }
        )

        if (viewModel.cardId == -1L) {
            // With neither an id extra nor a link the screen cannot pick a card, so it throws.
            val uri = intent.data ?: throw IllegalStateException("Didn't pass card id and did non contain card url.")
            val pathSegments = uri.pathSegments
            var foundCardUrl = false
            var cardIdStr: Long? = null
            // Takes the segment right after the first "card" segment, matched ignoring case.
            // Example: path /app/Card/123 gives 123; /app/card/abc or a path ending in "card"
            // leaves the id at -1.
            for (pathSegment in pathSegments) {
                if (foundCardUrl) {
                    cardIdStr = pathSegment.toLongOrNull()
                    break
                }
                if (pathSegment.equals("card", true)) {
                    foundCardUrl = true
                }
            }
            cardIdStr?.let {
                viewModel.cardId = it
            }
        }

        // A null load means the card no longer exists, so the user is told and the screen closes.
        val card = CardRepository.loadCardData(viewModel.cardId, refresh = false)
        if (card == null) {
            showToast(getString(R.string.toast_card_not_available_anymore))
            dismissProgressDialog()
            finish()
            dismissProgressDialog()
            return@launch
        }
        // An already stored card is preferred; otherwise it is built from freshly loaded data.
        // Either way it is stored again and shown as the only item.
        val result =
                CardRepository.getCard(viewModel.cardId) ?: createCard(viewModel.cardId)

        result?.let {
            CardRepository.addOrReplaceCard(it, true)
            notificationAdapter.setCards(listOf(it))
        }
        dismissProgressDialog()
    }

    /**
     * Returns null after closing the screen when no data comes back, so the caller shows nothing.
     */
    private suspend fun createCard(cardId: Long): Card? {
        val cardJson = CardRepository.loadCardData(cardId, refresh = false)
        if (cardJson == null) {
            showToast(getString(R.string.toast_card_not_available_anymore))
            dismissProgressDialog()
            finish()
            return null
        }
        return Card.create(cardJson)
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionsDelegate.stopLocationUpdates()
    }

    /**
     * setIntent makes later reads of intent see this one; a null intent reloads nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        intent?.let(::createOrUpdateCard)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Results go only to the delegate, which owns the location permission flow.
        permissionsDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Opens card details from the push view, always showing a back button.
     */
    private inner class CardDetailIntentFactory : BaseSummaryCard.CardStarter() {

        /**
         * One-shot flag: once set, only the next created intent gets the push animation extra,
         * then it resets.
         */
        private var shouldAnimatePush = false

        override fun createIntent(context: Context, card: Card): Intent {
            val intent = super.createIntent(context, card)
            if (shouldAnimatePush) {
                intent.putExtra("com.prilavik.one.CardDetailActivity.EXTRA_PUSH_ANIMATION", true)
                shouldAnimatePush = false
            }
            return intent
        }

        /**
         * Every detail screen opened from here shows a back button, and the result comes back to
         * this activity's onActivityResult.
         */
        override fun startActivityForResult(intent: Intent, requestCode: Int) {
            intent.putExtra("com.prilavik.one.CardDetailActivity.EXTRA_SHOW_BACK_BUTTON", true)
            this@PushActivity.startActivityForResult(intent, requestCode)
        }
    }

}
