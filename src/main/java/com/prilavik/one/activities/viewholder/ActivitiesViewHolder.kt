/*
 * Binds a horizontal list of cards, a section title and an optional "no activities" banner inside
 * a given container view. The constructor looks up the required child views and fails at once if
 * either is missing, then wires a horizontal layout manager, spacing decoration and adapter.
 * Callers hand in card LiveData through observeCards, which pushes every emitted list to the
 * adapter for the fragment's lifecycle. setNoActivitiesVisible switches between the banner and the
 * list.
 */
package com.prilavik.one.activities.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.app.Card
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.main.viewmodels.MainViewModel
import com.prilavik.one.mytemobile.R
import com.prilavik.one.views.SpacingItemDecoration

/**
 * Expects a containerView with a RecyclerView child with id mini_summary_list, and a TextView with
 * id activities_section_title
 */
class ActivitiesViewHolder(
    context: BaseActivity,
    private val containerView: ViewGroup,
    private val fragment: Fragment,
    isCompact: Boolean,
    extraItemCount: Int? = null,
    showMore: Boolean = false
) : BaseCardViewHolder(containerView) {

  /**
   * Held so the next observeCards call can detach the observer from the previous source.
   */
  private var currentCards: LiveData<List<Card>>? = null

  private val spacingDecoration =
      SpacingItemDecoration(
          context.resources.getDimensionPixelSize(R.dimen.mini_card_padding), showMore)

  private val recyclerView: RecyclerView =
      containerView.findViewById(R.id.mini_summary_list)
          ?: throw IllegalArgumentException(
              "The view passed into ActivitiesViewHolder needs a child" +
                  " RecyclerView with id mini_summary_list")

  private val sectionTitle: TextView =
      containerView.findViewById(R.id.activities_section_title)
          ?: throw IllegalArgumentException(
              "The view passed into ActivitiesViewHolder needs a child" +
                  " TextView with id activities_section_title")

  private val adapter =
      CardAdapter2(
          context,
          CardIntentBuilder(fragment),
          isCompact,
          extraItemCount,
          hasExtraItem = showMore,
      )

  /**
   * A null emission clears the adapter rather than keeping stale cards.
   */
  private val cardsObserver = Observer<List<Card>?> { adapter.updateCards(it ?: emptyList()) }

  private val noActivitiesBanner by
      lazy {
        // Stays null when the container has no banner; setNoActivitiesVisible then changes
        // nothing, not even the list's visibility.
        containerView.findViewById<CardView>(R.id.no_activities_banner)?.also {
          val viewModel by context.viewModels<MainViewModel>()

          it.setOnClickListener {
            val tabSettings = AppState.getTabSettings().value
            // Null tab settings, or a hidden discover tab, leave the selected tab unchanged.
            if (tabSettings?.discoverIsVisible == true) {
              viewModel.tabIdLiveData.value = R.id.discover
            }
          }
        }
      }

  init {
    recyclerView.layoutManager =
      LinearLayoutManager(context).also { it.orientation = LinearLayoutManager.HORIZONTAL }
    recyclerView.addItemDecoration(spacingDecoration)
    recyclerView.adapter = adapter
  }

  override val labelView: TextView get() = sectionTitle

  override fun observeCards(cards: LiveData<List<Card>>?) {
    // Without this, an earlier LiveData would keep feeding the same adapter after a swap, so two
    // sources would overwrite each other.
    currentCards?.removeObserver(cardsObserver)
    currentCards = cards
    cards?.observe(fragment, cardsObserver)
  }

  fun setNoActivitiesVisible(visible: Boolean) {
    // The banner and the list are always given opposite visibilities, so only one of them shows.
    noActivitiesBanner?.run {
      this.visibility = if (visible) View.VISIBLE else View.GONE
      recyclerView.visibility = if (visible) View.GONE else View.VISIBLE
    }
  }

}
