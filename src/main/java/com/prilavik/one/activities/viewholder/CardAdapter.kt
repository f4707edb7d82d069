/*
 * Shows a list of Card objects in a RecyclerView, where each row is a CardView that wraps a newly
 * built summary card view. setCards swaps in a new list, lets DiffUtil work out the changes, may
 * scroll to the top, and subscribes every card so that a later change refreshes only its own row.
 * toCardIndex and toDataIndex map adapter positions to list indexes and back, and a negative card
 * index marks a row that holds no card. Dirty cards are greyed out and disabled when bound.
 */
package com.prilavik.one.activities.viewholder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.app.Card
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.cards.view.ui.SummaryCardView
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.mytemobile.R

open class CardAdapter(
    protected val context: BaseActivity,
    protected val recyclerView: RecyclerView,
    private val starter: BaseSummaryCard.CardStarter,
    private val interactive : Boolean = true
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keeps the background of the inflated CardView, so a recycled holder that was greyed for a
     * dirty card can be reset on the next bind.
     */
    protected class CardViewHolder(val cardView: CardView): RecyclerView.ViewHolder(cardView) {
        val defaultBackground = cardView.background
    }
    protected val inflater = LayoutInflater.from(context)
    private var cards: MutableList<Card> = mutableListOf()

    /**
     * Identity by default, so adapter position 3 is list index 3. A negative result means the
     * position holds no card.
     */
    protected open fun toCardIndex(dataIndex: Int) = dataIndex
    protected open fun toDataIndex(cardIndex: Int) = cardIndex

    fun setCards(newCards: List<Card>) {
        val oldCards = cards
        // Sizes come from itemCount rather than cards.size, so an overriding getItemCount is used.
        // It is read once before cards is replaced and once after.
        val oldSize = itemCount
        cards = newCards.toMutableList()
        val newSize = itemCount
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldSize
            }

            override fun getNewListSize(): Int {
                return newSize
            }

            // Rows that map to no card match only other such rows. Two card rows match when their
            // cardId is equal, which lets DiffUtil report moves instead of a removal plus an
            // insertion.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

                val oldCardPos = toCardIndex(oldItemPosition)
                val newCardPos = toCardIndex(newItemPosition)

                if (oldCardPos < 0 && newCardPos < 0)
                    return true

                if (oldCardPos < 0 && newCardPos >= 0)
                    return false

                if (oldCardPos >= 0 && newCardPos < 0)
                    return false

                return oldCards[toCardIndex(oldItemPosition)].cardId == newCards[toCardIndex(newItemPosition)].cardId
            }

            // DiffUtil asks this only for pairs that areItemsTheSame accepted. A row is redrawn
            // when any listed field differs, so a change in a field not listed here does not
            // rebind it.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldCardPos = toCardIndex(oldItemPosition)
                val newCardPos = toCardIndex(newItemPosition)

                if (oldCardPos < 0 && newCardPos < 0)
                    return true

                if (oldCardPos < 0 && newCardPos >= 0)
                    return false

                if (oldCardPos >= 0 && newCardPos < 0)
                    return false

                val newC = newCards[newCardPos]
                val oldC = oldCards[oldCardPos]

                return newC.cardId == oldC.cardId
                    && newC.definition.id == oldC.definition.id
                    && newC.actorDisplayName == oldC.actorDisplayName
                    && newC.actorEmail == oldC.actorEmail
                    && newC.actorPicUrl == oldC.actorPicUrl
                    && newC.appVersion == oldC.appVersion
                    && newC.definition.cardType == oldC.definition.cardType
                    && newC.cardDate == oldC.cardDate
                    && newC.cardActionLabel == oldC.cardActionLabel
                    && newC.cardTypeLabel == oldC.cardTypeLabel
                    && newC.isFavorite == oldC.isFavorite
            }
        })
        diff.dispatchUpdatesTo(this)


        // Scrolls up on the first fill, or when the leading card differs by equals from the old
        // one, for example after a new card is inserted at index 0.
        if (oldCards.isEmpty()
            || (newCards.isNotEmpty() && oldCards[0] != newCards[0])) {
            scrollToTop()
        }

        // Each card gets an action bound to its index in newCards. If card 2 fires it,
        // notifyItemChanged(toDataIndex(2)) rebinds only that row.
        var index = 0
        newCards.forEach { card ->
            card.subscribe(this, ItemChangeAction(index, this))
            ++index
        }
    }

    fun refresh(lazy: Boolean) {
        notifyDataSetChanged()
    }

    fun scrollToTop() {
        // Posted with a 200 ms delay instead of scrolling at once, so the scroll starts after
        // setCards returns.
        recyclerView.postDelayed({
            recyclerView.smoothScrollToPosition(0)
        }, 200)
    }

    fun setCardsListener(listener: (Long)-> Unit)  {
    }

    protected class ItemChangeAction(private val index: Int, private val adapter: CardAdapter): ()->Unit {
        override fun invoke() {
            adapter.notifyItemChanged(adapter.toDataIndex(index))
        }
    }

    override fun getItemCount() = cards.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardViewHolder) {
            // Holders are reused, so the previous card view and any grey background are cleared
            // before the new card is built.
            holder.cardView.removeAllViews()
            holder.cardView.background = holder.defaultBackground

            val card = createCardView(cards[toCardIndex(position)])
            holder.cardView.addView(card)

            if (card is BaseSummaryCard) {
                if (card.cardData?.isDirty == true) {
                    disableCards(holder.cardView)
                    holder.cardView.setBackgroundColor(Color.LTGRAY)
                }
            }
        }
    }

    /**
     * Walks the tree depth first: each child's own children are disabled before the child itself,
     * and nested BaseSummaryCard views are greyed too. A group with no children gives the empty
     * range 0..-1.
     */
    protected open fun disableCards(view: ViewGroup) {
        for (i in 0..(view.childCount-1)) {
            val child = view.getChildAt(i)
            if (child is ViewGroup) {
                disableCards(child)
            }
            if (child is BaseSummaryCard) {
                child.setBackgroundColor(Color.LTGRAY)
            }
            child.isEnabled = false
        }
    }

    /**
     * Builds a new SummaryCardView on every bind. The interactive flag decides whether its
     * overflow menu allows dismissing.
     */
    protected open fun createCardView(card: Card): ViewGroup
    {
        val summaryCard = SummaryCardView(context, starter, card, inflater)
        summaryCard.openSummaryScreen()
        summaryCard.ensureOverflowMenu(dismissAllowed = interactive)
        card.attachView(summaryCard)

        return summaryCard
    }

    /**
     * getItemViewType always returns 0, so the else branch is reached only if a subclass returns
     * another type without overriding this method.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> {
            val v: CardView = inflater.inflate(R.layout.card_layout, parent, false) as CardView
            CardViewHolder(v)
        }
        else -> throw RuntimeException("there is no type that matches the type $viewType + make sure your using types correctly")
    }

    override fun getItemViewType(position: Int) = 0
}
