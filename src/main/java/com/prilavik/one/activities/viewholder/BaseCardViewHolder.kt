/*
 * Contract for card row holders in a RecyclerView: each exposes a label TextView and can observe a
 * LiveData card list.
 */
package com.prilavik.one.activities.viewholder

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.app.Card

abstract class BaseCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun observeCards(cards: LiveData<List<Card>>?)

    abstract val labelView: TextView
}
