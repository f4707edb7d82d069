package com.prilavik.one.main.viewmodels

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.Card
import com.prilavik.one.card.data.CardRepository
import com.prilavik.one.chat.dataaccess.ChatStateHolder
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.launch

/**
 * State of the main screen: the card streams of the Hub, Discover and Tasks tabs over
 * [CardRepository], and the tab, toolbar and badge state over [AppState].
 */
class MainViewModel : ViewModel() {

    /**
     * The two colours the toolbar's menu icons are tinted with: items are enabled only while both
     * are equal, that is while online.
     */
    data class ToolbarIconColors(val offlineEnabled: Int, val offlineDisabled: Int)

    // Held here, so the repository's weakly held streams live as long as this view model.
    private val hubStream = CardRepository.getStream(CardRepository.StreamType.UpdatesType)
    private val tasksStream = CardRepository.getStream(CardRepository.StreamType.TasksType)
    private val activitiesStream = CardRepository.getStream(CardRepository.StreamType.ActivitiesType)

    /** True while a refresh of the stream runs; a refresh sets it, the stream's next state clears it. */
    private fun loadingFlag(stream: CardRepository.StreamCard) = MediatorLiveData<Boolean>().apply {
        addSource(stream.loadState) { value = it == CardRepository.LoadState.LOADING }
    }

    // Hub
    // Each view model's own LiveData over the shared streams: the screen's observers are single objects
    val activitiesList: LiveData<List<Card>> = hubStream.cards.map { it }
    val activitiesLoadingFlag = loadingFlag(hubStream)

    // Discover: the activity cards grouped by (category type, category label), in stream order
    private val activityCards: LiveData<List<Card>> = activitiesStream.cards
    val categoryGroups: LiveData<Map<Pair<String, String?>, List<Card>>> = activityCards.map { cards ->
        cards.filter { it.oneData != null && !isMyPlan(it) }
            .groupBy { Pair(it.oneData?.content?.categoryType.orEmpty(), it.oneData?.content?.categoryLabel) }
    }
    val cardsLoadingFlag = loadingFlag(activitiesStream)

    // Tasks
    val cards: LiveData<List<Card>> = tasksStream.cards.map { it }
    val refreshing = loadingFlag(tasksStream)

    // My plan: the row above the hub stream
    val myPlanActivities: LiveData<List<Card>> = activityCards.map { cards -> cards.filter(::isMyPlan) }
    val myPlanVisible: LiveData<Boolean?> = AppState.getMyActivities()
    /** The row's "no activities" banner shows while the plan is empty. */
    val myPlanCachedVisible: LiveData<Boolean> = myPlanActivities.map { it.isEmpty() }

    // Tabs
    val tabIdLiveData = MutableLiveData<Int>()
    /** The action bar's background colour. */
    val tabIdSource: LiveData<Int?> = AppState.getCombinedPrimaryColor()
    /** The bottom navigation shows when more than one tab is visible. */
    val hubFlag: LiveData<Boolean> = AppState.getTabSettings().map { (it?.visibleCount ?: 2) > 1 }
    /** Connectivity as last told by the activity. */
    val hubVisibilityFlag = MutableLiveData(PrilavikOne.isOnline())

    // Toolbar
    val toolbarIconColors: LiveData<ToolbarIconColors> = MediatorLiveData<ToolbarIconColors>().apply {
        val update = {
            val tint = AppState.getTintColor().value
                ?: ContextCompat.getColor(PrilavikOne.appContext, R.color.default_primary_color)
            val disabled = if (hubVisibilityFlag.value != false) tint
            else ContextCompat.getColor(PrilavikOne.appContext, R.color.prilavik_faded_text_color)
            value = ToolbarIconColors(tint, disabled)
        }
        addSource(AppState.getTintColor()) { update() }
        addSource(hubVisibilityFlag) { update() }
    }
    /** The social post button. */
    val navigationVisible: LiveData<Boolean?> = AppState.getEnableSocial()
    /** The search button. */
    val tasksVisible: LiveData<Boolean?> = AppState.getEnableSearch()
    /** The new chat button: on the chat tab, when chats may be created. */
    val toolbarVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val update = { value = tabIdLiveData.value == R.id.chat && ChatStateHolder.booleanData.value == true }
        addSource(tabIdLiveData) { update() }
        addSource(ChatStateHolder.booleanData) { update() }
    }
    /** The profile button. */
    val toolbarColorsVisible: LiveData<Boolean> = MutableLiveData(true)
    /** The profile button's picture. */
    val backgroundDrawable: LiveData<Drawable> = UserData.profileImageLive

    // Badges
    /** Tasks badge: the number of open tasks. */
    val badgeCountLiveData: LiveData<Int> = cards.map { it.size }
    /** Chat badge: unread chat messages. */
    val badgeCount: LiveData<Int> = ChatStateHolder.integerData
    /** Notification badge: a notification newer than the last one marked read. */
    val myActivitiesEnabled: LiveData<Boolean> = com.prilavik.one.notificationcenter.NotificationCenterPrefs.hasUnread

    private fun isMyPlan(card: Card): Boolean {
        val type = card.oneData?.content?.categoryType
        return type == "MyPlan" || type == "MyPlanCached"
    }

    /** Asks for fresh start-up data, whose settings drive the toolbar buttons. */
    fun refreshLiveData() {
        AppState.refresh(true)
    }

    fun refreshHub() {
        activitiesLoadingFlag.value = true
        viewModelScope.launch {
            hubStream.refresh()
            activitiesStream.refresh()
        }
    }

    fun refreshActivities() {
        cardsLoadingFlag.value = true
        viewModelScope.launch { activitiesStream.refresh() }
    }

    fun refresh() {
        refreshing.value = true
        viewModelScope.launch { tasksStream.refresh() }
    }
}
