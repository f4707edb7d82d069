/*
 * Wires a card list screen. It attaches a CardAdapter, a vertical LinearLayoutManager and bottom
 * spacing to the card_stream RecyclerView, then observes two LiveData sources with the fragment as
 * lifecycle owner. Card updates switch between the list and no_items_view and pass lists to the
 * adapter, while refresh updates drive the SwipeRefreshLayout spinner. Implementers inherit this
 * default method, which returns the streamView it was given.
 */
package com.prilavik.one.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilavik.one.R
import com.prilavik.one.activities.viewholder.CardAdapter
import com.prilavik.one.app.Card
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.views.BottomSpaceDecoration

interface CardStreamBinder {
    fun bindCardStream(
        context: Context,
        streamView: View,
        data: LiveData<List<Card>>?,
        isRefreshing: LiveData<Boolean>?,
        cardDetailStarter: BaseSummaryCard.CardStarter,
        fragment: Fragment
    ): View {
        // The context must be a BaseActivity, or this cast throws.
        val activity=context as BaseActivity
        val adapter = CardAdapter(
            activity,
            streamView.findViewById(R.id.card_stream),
            cardDetailStarter,
            false
        )
        val cardStream: RecyclerView = streamView.findViewById(R.id.card_stream)
        cardStream.adapter = adapter
        // The dimension comes from the mytemobile R class, while the view ids come from
        // com.prilavik.one.R.
        val margins = ImageUtils.getDimenPixelSize(com.prilavik.one.mytemobile.R.dimen.stream_margins)
        // Each call adds another decoration, so a given streamView should be bound only once.
        cardStream.addItemDecoration(BottomSpaceDecoration(margins))
        val layoutManager = LinearLayoutManager(context)
        cardStream.layoutManager = layoutManager
        data?.observe(
            fragment,
            Observer { cards ->
                val isEmpty = cards.isNullOrEmpty()
                // A null list counts as empty: the empty view shows and the list hides.
                val noItemsView = streamView.findViewById<TextView>(R.id.no_items_view)
                noItemsView.visibility = if (isEmpty) View.VISIBLE else View.GONE
                val rc = streamView.findViewById<RecyclerView>(R.id.card_stream)
                rc.visibility = if (isEmpty) View.GONE else View.VISIBLE
                // A null emission returns before setCards, so the adapter keeps its previous cards
                // while hidden.
                adapter.setCards(cards ?: return@Observer)
            }
        )
        isRefreshing?.observe(
            fragment,
            Observer { refresh ->
                val swiperefresh = streamView.findViewById<SwipeRefreshLayout>(R.id.refresh)
                // A null value stops the spinner, the same as false.
                swiperefresh.isRefreshing = refresh == true
            }
        )
        return streamView
    }
}
