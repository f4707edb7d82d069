/*
 * Tells DiffUtil how two lists of adapter rows relate. Loading and header rows match by equality,
 * and channel rows match by id. A channel row's contents count as unchanged only when id, name and
 * image all match, which are the fields the adapter binds.
 */
package com.prilavik.one.search.view.adapters

import androidx.recyclerview.widget.DiffUtil
import com.prilavik.one.search.view.adapters.ChannelAdapter.Entry

internal class ChannelDiffCallback(private val oldList: List<Entry>, private val newList: List<Entry>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        when (val oldEntry = oldList[oldItemPosition]) {
            is Entry.LoadingEntry ->
                newList[newItemPosition] == Entry.LoadingEntry

            is Entry.HeaderEntry ->
                newList[newItemPosition] == oldEntry

            is Entry.ChannelEntry ->
                (newList[newItemPosition] as? Entry.ChannelEntry)?.run {
                    // A channel row never matches a header or loading row: the as? cast yields
                    // null and the result is false.
                    oldEntry.channel.id == channel.id
                } ?: false
        }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        when (val oldEntry = oldList[oldItemPosition]) {
            is Entry.LoadingEntry ->
                newList[newItemPosition] == Entry.LoadingEntry

            is Entry.HeaderEntry ->
                newList[newItemPosition] == oldEntry

            is Entry.ChannelEntry ->
                (newList[newItemPosition] as? Entry.ChannelEntry)?.run {
                    // A changed name or image makes DiffUtil rebind the row. Other ChannelProfile
                    // fields are not compared.
                    oldEntry.channel.id == channel.id
                            && oldEntry.channel.name == channel.name
                            && oldEntry.channel.image == channel.image
                } ?: false
        }

}
