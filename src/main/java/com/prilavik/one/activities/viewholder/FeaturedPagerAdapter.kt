/*
 * Feeds a ViewPager one page per Card. Each page is a data-bound FeaturedCardBinding with its own
 * RewardViewModel that holds the card's oneData. The model's featuredImageUrl LiveData shows the
 * badge image when it holds a URL and hides it when null, and a tap hands the card to the starter.
 * setCards only swaps the list, so the caller must call notifyDataSetChanged, and getItemPosition
 * then forces every page to be rebuilt through destroyItem and instantiateItem.
 */
package com.prilavik.one.activities.viewholder

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import com.prilavik.one.R
import com.prilavik.one.androidext.ensureMaxLinesFitsView
import com.prilavik.one.androidext.ensureNoCompoundPaddingWhenEmpty
import com.prilavik.one.app.Card
import com.prilavik.one.binding.FeaturedCardBinding
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.main.viewmodels.RewardViewModel
import com.prilavik.one.trackers.models.OneData

open class FeaturedPagerAdapter (
    private val starter: BaseSummaryCard.CardStarter
) : PagerAdapter() {

    private var cards: List<Card> = listOf()

    fun setCards(cards: List<Card>) {
        this.cards = cards
    }

    /**
     * object is the root view returned by instantiateItem, so it is removed directly, and its
     * page's image observer is taken off the activity's lifecycle.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        DataBindingUtil.getBinding<FeaturedCardBinding>(`object`)?.model?.featuredImageUrl?.removeObservers(container.context as LifecycleOwner)
    }

    override fun getCount(): Int = cards.size

    // Every page is rebuilt on notifyDataSetChanged: a kept page showed the card that was at its position before.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The pager's context must be an Activity that is also a LifecycleOwner; otherwise these
        // casts throw ClassCastException.
        val activity = container.context as Activity
        val inflater = LayoutInflater.from(activity)
        val lifecycle = activity as LifecycleOwner

        val view = FeaturedCardBinding.inflate(inflater, container, false)

        // Lets the layout's binding expressions follow LiveData values in the model; without it
        // they would not update.
        view.lifecycleOwner = lifecycle

        val card = cards[position]
        val data = card.oneData

        // Each page gets its own view model. The image observer is tied to the activity's
        // lifecycle, not to the page, so destroyItem removes it.
        val model = RewardViewModel().apply {
            // The model starts from the card's oneData, which may be null.
            oneData.value  = data
            featuredImageUrl.observe(
                lifecycle,
                FeaturedImageObserver(data, this@FeaturedPagerAdapter, position, view, lifecycle, activity, container)
            )
        }

        view.setModel(model)

        // The card's background style picks the colour resource for the page container.
        val backgroundStyle = card.getBackgroundStyle()

        view.root.findViewById<ConstraintLayout>(R.id.container)
            .setBackgroundColor(ContextCompat.getColor(activity, backgroundStyle.colorId))

        // The listener keeps the card for this position, so each page starts its own card.
        view.root.setOnClickListener(FeaturedClickListener(card, this@FeaturedPagerAdapter, position, view, lifecycle, activity, container))

        view.titleView.ensureMaxLinesFitsView()
        view.subtitleView.ensureNoCompoundPaddingWhenEmpty(ImageUtils.dpToPx(5))

        container.addView(view.root)

        // The root view is the page key: isViewFromObject compares against it and destroyItem
        // removes it.
        return view.root
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    private class FeaturedClickListener(val card: Card, val adapter: FeaturedPagerAdapter, val position: Int, val binding: FeaturedCardBinding, val lifecycle: LifecycleOwner, val activity: Activity, val container: ViewGroup): View.OnClickListener {
        override fun onClick(v: View?) {
            // Opening the card is left to the adapter's starter, which is given the hosting
            // activity.
            adapter.starter.start(activity, card)
        }
    }


    private class FeaturedImageObserver(val data: OneData?, val adapter: FeaturedPagerAdapter, val position: Int, val binding: FeaturedCardBinding, val lifecycle: LifecycleOwner, val activity: Activity, val container: ViewGroup): Observer<Uri?> {

        override fun onChanged(url: Uri?) {
            // A URL shows the badge and loads it through ImageLoader. Null hides the badge and
            // sets resource 0, so no earlier image stays set.
            if (url != null) {
                binding.badgeImage.visibility = View.VISIBLE
                ImageLoader.loadIntoActivity(
                    activity,
                    url.toString(),
                    binding.badgeImage
                )
            }
            else {
                binding.badgeImage.visibility = View.GONE
                binding.badgeImage.setImageResource(0)
            }
        }
    }
}
