/*
 * Shows channels in a RecyclerView as an optional loading row, then a section of subscribed
 * channels and a section of the rest, each under its own header. The full row list lives in items
 * and the rows on screen in visibleItems. setChannels and setLoading rebuild items, then
 * applyFilter derives visibleItems from items and the current filter and uses DiffUtil to tell the
 * RecyclerView what changed. All three methods hold lock while they touch these fields. Tapping a
 * channel opens its profile in ProfileActivity.
 */
package com.prilavik.one.search.view.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.mytemobile.R
import com.prilavik.one.androidext.hideSoftKeyboard
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.profile.models.ChannelProfile
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.profile.view.ui.ProfileActivity

class ChannelAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The type values also serve as RecyclerView view types. onCreateViewHolder maps 0, 1 and 2
     * back to their layouts, so the two must stay in step.
     */
    internal sealed class Entry(val type: Int) {
        object LoadingEntry : Entry(0)
        data class HeaderEntry(val title: String) : Entry(1)
        data class ChannelEntry(val channel: ChannelProfile) : Entry(2)
    }

    private val lock = Any()
    private var items = mutableListOf<Entry>()
    /**
     * Starts as the very same list object as items, which is why setLoading copies items before
     * editing it.
     */
    private var visibleItems: List<Entry> = items
    private var filter: String = ""

    private val myChannelsTitle: String =
        context.getString(R.string.channel_header_my_channels)

    private val moreChannelsTitle: String =
        context.getString(R.string.channel_header_more_channels)

    /**
     * Created on first use. It serves as the placeholder while an image loads and as the icon for
     * channels that have no image.
     */
    private val fallbackIcon: Drawable? by lazy() {
        ContextCompat.getDrawable(context, R.drawable.ic_channel_fallback_with_background)
    }

    fun setFilter(filter: String) {
        applyFilter(filter, false)
    }

    /**
     * forceUpdate makes it recompute after items changed, even when the filter text did not
     * change.
     */
    private fun applyFilter(newFilter: String, forceUpdate: Boolean) {
        synchronized(lock) {
            if (forceUpdate || filter != newFilter) {
                filter = newFilter

                val oldItems = visibleItems
                val unfilteredItems =
                    if (newFilter.isNotBlank()) {
                        // Keeps loading and header rows, plus channels whose whole name equals the
                        // filter ignoring case; a partial name does not match. For filter "news"
                        // with "News" (subscribed) and "Sports" (not), the loading row, both
                        // headers and "News" remain before headers are pruned.
                        items
                            .filter { it !is Entry.ChannelEntry || it.channel.name.equals(newFilter, true) }
                            .let { filtered ->
                                val hasMyChannels = filtered.any { it is Entry.ChannelEntry && it.channel.subscribed }
                                val hasMoreChannels = filtered.any { it is Entry.ChannelEntry && !it.channel.subscribed }
                                if (hasMyChannels && hasMoreChannels) {
                                    filtered
                                } else {
                                    // Drop the headers of sections without matching channels.
                                    filtered.filter {
                                        // A header survives only if it is the my-channels header
                                        // and a subscribed channel matched, or the more-channels
                                        // header and an unsubscribed one matched. In the example
                                        // hasMoreChannels is false, so the more-channels header is
                                        // dropped.
                                        if (it is Entry.HeaderEntry
                                            && (!hasMyChannels || it.title != myChannelsTitle)
                                            && (!hasMoreChannels || it.title != moreChannelsTitle)) {
                                            false
                                        } else {
                                            true
                                        }
                                    }
                                }
                            }
                    } else {
                        items
                    }

                // oldItems is what is currently shown, so the diff describes exactly the change
                // the RecyclerView has to apply.
                val diffResult = DiffUtil.calculateDiff(ChannelDiffCallback(oldItems, unfilteredItems))
                // The new list has to be in place before the updates are dispatched.
                visibleItems = unfilteredItems
                diffResult.dispatchUpdatesTo(this)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        synchronized(lock) {
            val hasLoadEntry = items.firstOrNull() == Entry.LoadingEntry
            // Copying first leaves the list that visibleItems may share untouched, so the diff in
            // applyFilter still compares against the old rows.
            items = items.toMutableList()
            if (loading && !hasLoadEntry) {
                items.add(0, Entry.LoadingEntry)
            } else if (!loading && hasLoadEntry) {
                items.removeAt(0)
            }

            // Refilters only when a row was actually added or removed. Repeating the same flag
            // does nothing.
            if (loading != hasLoadEntry) {
                applyFilter(filter, true)
            }
        }
    }

    fun setChannels(channels: List<ChannelProfile>) {
        val myChannels = channels.filter { it.subscribed }
        // Removes every channel equal to a subscribed one, leaving the unsubscribed channels in
        // their original order.
        val moreChannels = channels - myChannels

        val oldEntries = mutableListOf<Entry>()
        synchronized(lock) {
            // Keeps the loading row in front if it is showing, so channels that arrive during
            // loading do not hide the indicator.
            if (this.items.firstOrNull() == Entry.LoadingEntry) {
                oldEntries.add(Entry.LoadingEntry)
            }
            if (myChannels.isNotEmpty()) {
                oldEntries.add(Entry.HeaderEntry(myChannelsTitle))
            }
            oldEntries.addAll(myChannels.map { Entry.ChannelEntry(it) })
            if (moreChannels.isNotEmpty()) {
                oldEntries.add(Entry.HeaderEntry(moreChannelsTitle))
            }
            oldEntries.addAll(moreChannels.map { Entry.ChannelEntry(it)  })

            // On the first delivery all rows are inserted directly. The forced applyFilter below
            // then diffs that full list against the filtered one, which only changes anything when
            // a filter is already set.
            if (items.isEmpty()) { // Nothing shown yet, add all.
                items = oldEntries
                visibleItems = oldEntries
                notifyItemRangeInserted(0, oldEntries.size) // Loading, headers, channels.
            } else {
                items = oldEntries
            }
            applyFilter(filter, true)
        }
    }

    override fun getItemCount() = visibleItems.size

    override fun getItemViewType(position: Int): Int = visibleItems[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.title.text = (visibleItems[position] as Entry.HeaderEntry).title
        } else if (holder is ChannelViewHolder) {
            val channel = (visibleItems[position] as Entry.ChannelEntry).channel
            holder.nameView.text = channel.name
            channel.image?.let {
                ImageLoader.loadIntoActivity(
                    activity = context,
                    url = it,
                    target = holder.icon,
                    placeholder = fallbackIcon,
                    circleCrop = true
                )
            } ?: run {
                holder.icon.setImageDrawable(fallbackIcon)
            }

            // Set again on every bind and captures this row's channel, so a recycled view opens
            // the right profile.
            holder.root.setOnClickListener {
                // Ignores taps while the activity is finishing or destroyed.
                if (context.isFinishing || context.isDestroyed) {
                    return@setOnClickListener
                }

                // Hide the soft keyboard before opening the profile.
                it.hideSoftKeyboard()
                Intent(context, ProfileActivity::class.java).run {
                    // ProfileActivity gets the channel id and the CHANNEL profile type through
                    // these extras.
                    putExtra("com.prilavik.one.EXTRA_PROFILE_ID", channel.id)
                    putExtra("com.prilavik.one.EXTRA_PROFILE_TYPE", ProfileType.CHANNEL)
                    context.startActivity(this)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context).run {
            when (viewType) {
                0 -> inflate(R.layout.channel_list_entry_loading, parent, false).run {
                    LoadingViewHolder(this)
                }

                1 -> inflate(R.layout.app_section_title_field, parent, false).run {
                    // The header layout's root has to be a TextView and the channel layout's root
                    // a ViewGroup, or these casts throw.
                    HeaderViewHolder(this as TextView)
                }

                2 -> inflate(R.layout.channel_list_entry, parent, false).run {
                    ChannelViewHolder(this as ViewGroup)
                }

                else -> throw IllegalStateException("Unexpected viewType ($viewType).")
            }
        }

    private class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class HeaderViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    private class ChannelViewHolder(val root: ViewGroup) : RecyclerView.ViewHolder(root) {
        val icon: ImageView = root.findViewById(com.prilavik.one.R.id.channel_icon)
        val nameView: TextView = root.findViewById(com.prilavik.one.R.id.channel_name)
    }
}
