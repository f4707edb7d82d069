/*
 * Shows summary cards in a RecyclerView, plus an optional trailing show-more row. updateCards
 * copies the new list and lets DiffUtil, through CardDiffCallback, dispatch change notifications.
 * Binding pushes each card's oneData into its holder's RewardViewModel and sets the background
 * drawables. A tapped card starts through the starter, and a tapped extra row switches the main
 * tab to discover.
 */
package com.prilavik.one.activities.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.androidext.ensureNoCompoundPaddingWhenEmpty
import com.prilavik.one.app.Card
import com.prilavik.one.binding.CardBinding
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.main.viewmodels.MainViewModel
import com.prilavik.one.main.viewmodels.RewardViewModel
import com.prilavik.one.mytemobile.R
import java.util.Calendar

class CardAdapter2(
    private val context: BaseActivity,
    private val starter: BaseSummaryCard.CardStarter,
    private val showMore: Boolean,
    mask: Int?,
    hasExtraItem: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var cards: List<Card> = listOf()

    /**
     * Built once, when the first card holder is created, then shared by every holder's view model.
     */
    private val weekRange by lazy(WeekRangeProvider)
    private val extraItemCount = if (hasExtraItem) 1 else 0

    fun updateCards(newCards: List<Card>) {
        val oldCards = cards
        // Replaced before dispatching so rebinds read the new list; the copy keeps later caller
        // edits from desyncing the adapter.
        cards = newCards.toList()
        val diffResult = DiffUtil.calculateDiff(CardDiffCallback(oldCards, newCards))
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = cards.size + extraItemCount

    override fun getItemViewType(position: Int) =
        when (position) {
            // Only the slot after the last card matches: with 3 cards plus the extra row, position
            // 3 gets type 1; every other position gets the default type 0.
            itemCount - extraItemCount -> 1
            else -> super.getItemViewType(position)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The show-more row returns here, so cards is never indexed one past its end.
        val cardViewHolder = holder as? CardViewHolder ?: return
        val newCard = cards[position]
        // Read by the click listener, so a recycled holder starts the card currently bound.
        cardViewHolder.card = newCard
        val binding = cardViewHolder.binding
        val oneData = newCard.oneData
        // The binding observes this LiveData with the activity as lifecycle owner, so setting it
        // refreshes the card.
        binding.viewModel?.oneData?.value = oneData

        binding.titleView.apply {
            ensureNoCompoundPaddingWhenEmpty(ImageUtils.dpToPx(2))
        }
        val allResources = newCard.getBackgroundStyle()

        binding.overlay.setBackgroundResource(allResources.resourceId)
        binding.progressBar.progressDrawable =
            context.getDrawable(allResources.progressBackgroundId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> {
                val binding = CardBinding.inflate(inflater, parent, false)
                CardViewHolder(binding)
            }
            1 -> ShowMoreViewHolder(inflater
                .inflate(R.layout.mini_summary_show_more_card_layout, parent, false)
                as ViewGroup)
            else -> throw IllegalArgumentException("Supplied view type value not recognized: $viewType")
        }
    }

    // Range from this week's Monday 00:00 up to (excluding) next week's Monday 00:00
    private object WeekRangeProvider : () -> LongRange {
        override fun invoke(): LongRange {
            val calendar = Calendar.getInstance()
                .apply {
                    firstDayOfWeek = Calendar.MONDAY
                    set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
            val start = calendar.timeInMillis
            // The zeroed time fields are kept, so the end is next Monday 00:00.
            calendar.add(Calendar.WEEK_OF_YEAR, 1)
            return start until calendar.timeInMillis
        }
    }

    private inner class CardViewHolder(val binding: CardBinding) : RecyclerView.ViewHolder(binding.root) {
        var card: Card? = null

        init {
            binding.lifecycleOwner = context
            // One RewardViewModel per holder, so bound values follow the card pushed in
            // onBindViewHolder.
            binding.viewModel = RewardViewModel(showMore).apply {
                dateRange = weekRange
            }

            // Before any bind, card is null and a tap does nothing.
            binding.root.setOnClickListener { card?.let { starter.start(context, it) } }
        }
    }

    inner class ShowMoreViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(view) {
        init {
            // Resolved lazily, only on the first tap.
            val mainViewModel = context.viewModels<MainViewModel>()
            view.setOnClickListener {
                val tabSettings = AppState.getTabSettings().value
                // Ignored while tab settings are unloaded or discover is hidden.
                if (tabSettings != null && tabSettings.discoverIsVisible) {
                    mainViewModel.value.tabIdLiveData.value = R.id.discover
                }
            }
        }
    }

    private class CardDiffCallback(
        private val oldList: List<Card>,
        private val newList: List<Card>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * Identity is cardId alone, so a repositioned card is reported as a move rather than a
         * remove plus an insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].cardId == newList[newItemPosition].cardId

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val newItem = newList[newItemPosition]
            val oldItem = oldList[oldItemPosition]
            val oneData = newItem.oneData
            val oneData1 = oldItem.oneData
            // Two null oneData match and one null does not; otherwise only title, activityProgress
            // and reward are compared, so other oneData changes trigger no rebind.
            val sameAuxiliaryData =
                (oneData == null && oneData1 == null) ||
                        (oneData != null && oneData1 != null &&
                                oneData.content.title == oneData1.content.title &&
                                oneData.activityProgress == oneData1.activityProgress &&
                                oneData.reward == oneData1.reward
                                )
            return newItem.cardId == oldItem.cardId && sameAuxiliaryData
        }
    }
}
