/*
 * Binds one outer list row to a horizontal ViewPager of featured cards with a bubble dot
 * indicator. observeCards follows a LiveData list on the fragment's lifecycle, and each emission
 * replaces the pager's cards and refreshes both the pager and the dots.
 */
package com.prilavik.one.activities.viewholder

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import com.prilavik.one.app.Card
import com.prilavik.one.mytemobile.R
import kotlin.math.roundToInt

class FeaturedStreamViewHolder(
    context: Context,
    view: ViewGroup,
    private val fragment: Fragment
): BaseCardViewHolder(view) {
    private val pager = itemView
        .findViewById<ViewPager>(R.id.featured_list)
        .apply {
            // The gap between pages is half of mini_card_padding, rounded to whole pixels.
            pageMargin = (
                context.resources.getDimension(R.dimen.mini_card_padding) / 2
            ).roundToInt()
        }
    private val titleView = itemView.findViewById<TextView>(R.id.activities_section_title)

    override val labelView: TextView
        get() = titleView

    private val pagerAdapter = FeaturedPagerAdapter(CardIntentBuilder(fragment))
    private var cardsSource: LiveData<List<Card>>? = null

    /**
     * Runs after pager and pagerAdapter are set, because Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    init {
        pager.adapter  = pagerAdapter
        itemView.findViewById<BubblePageIndicator>(R.id.dots)
            .setViewPager(pager)
    }

    private val cardsObserver = object: Observer<List<Card>?> {
        override fun onChanged(cards: List<Card>?) {
            pagerAdapter.setCards(cards ?: listOf())
            pagerAdapter.notifyDataSetChanged()
            itemView.findViewById<BubblePageIndicator>(R.id.dots)
                .notifyDataSetChanged()
        }
    }

    override fun observeCards(cards: LiveData<List<Card>>?) {
        // A recycled holder drops its old source first; otherwise updates from the previous stream
        // would keep redrawing this pager.
        cardsSource?.removeObserver(cardsObserver)
        cardsSource = cards
        cards?.observe(
            fragment,
            cardsObserver
        )
    }
}
