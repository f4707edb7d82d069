/*
 * Shows leaderboard entries in a RecyclerView, binding each LeaderboardItem to a row and loading
 * its avatar through ImageLoader, scoped to the given fragment. submitEntries computes a DiffUtil
 * result against the current entries, swaps the list, then dispatches the changes so only affected
 * rows rebind.
 */
package com.prilavik.one.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.TrackerRankingEntryBinding
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.trackers.viewmodels.TrackerViewModel

class RankingAdapter(private val fragment: Fragment) :
    RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {
    private var entries: List<TrackerViewModel.LeaderboardItem> = emptyList()

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        val entry = entries[position]
        holder.binding.setItem(entry)

        // The avatar URL is passed as a string, and loading is tied to the fragment rather than to
        // the row's context.
        ImageLoader.loadIntoFragment(fragment, entry.avatarUrl.toString(), holder.binding.avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val binding =
            TrackerRankingEntryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RankingViewHolder(binding)
    }

    fun submitEntries(newEntries: List<TrackerViewModel.LeaderboardItem>) {
        val diffCallback = object : DiffUtil.Callback() {
            // Content equality covers avatar, rank and score text; a change in any of them rebinds
            // the row.
            override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
                val newItem = newEntries[newPos]
                val oldItem = entries[oldPos]
                return oldItem.avatarUrl == newItem.avatarUrl &&
                        oldItem.rank == newItem.rank &&
                        oldItem.scoreText == newItem.scoreText
            }

            override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
                val newItem = newEntries[newPos]
                val oldItem = entries[oldPos]
                // Identity is the display name alone, so two entries sharing a name count as the
                // same item.
                return oldItem.displayName == newItem.displayName
            }

            override fun getOldListSize(): Int {
                return entries.size
            }

            override fun getNewListSize(): Int {
                return newEntries.size
            }
        }

        // Computed while entries still holds the old list, which the callbacks read.
        val result = DiffUtil.calculateDiff(diffCallback)
        // The given list is kept as it is, not copied.
        this.entries = newEntries
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    class RankingViewHolder(val binding: TrackerRankingEntryBinding) :
        RecyclerView.ViewHolder(binding.root)
}
