package com.prilavik.one.chat.actors

import com.prilavik.one.logging.AppLogger
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.prilavik.one.PrilavikOne
import com.prilavik.one.binding.ChatRowBinding
import com.prilavik.one.chat.model.ChatChannel
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R

/**
 * Channel rows fall back from a remote icon to a managed, group or initials avatar.
 */
class ChannelListAdapter(
    private val context: Activity,
    private val channelClickListener: ChannelClickListener?
) : RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>() {
    /**
     * Reassigned rather than mutated after a diff, so the diff callback keeps reading the old
     * rows.
     */
    private var channels = mutableListOf<ChatChannel>()
    private val defaultTextColor =
        ContextCompat.getColor(PrilavikOne.appContext, R.color.prilavik_faded_text_color)

    /**
     * While null, status text keeps the default color and the status icon gets no tint.
     */
    private var highlightColor: Int? = null

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.binding.run {
            val channel = channels[position]
            setChannel(channel)
            setMuted(!channel.notify)
            val lastMessage = channel.lastMessage
            setHasAttachment(lastMessage?.attachment != null)
            val unread = channel.hasUnread

            val color = highlightColor
            // Unread rows take the highlight color only once one has been set.
            statusText.setTextColor(if (unread && color != null) color else defaultTextColor)
            // Once a highlight is set, the tint goes on every row, read or unread.
            color?.let { statusIcon.setColorFilter(it) }

            channelTitle.typeface =
                ResourcesCompat.getFont(context, if (unread) R.font.lato_semibold else R.font.lato_regular)
            // Order matters: type 2 wins over member count, and only channels with two or fewer
            // members get initials.
            val drawable = when {
                channel.channelType == 2 -> {
                    VectorDrawableCompat.create(
                        context.resources,
                        R.drawable.ic_chat_managed,
                        context.theme
                    )
                }

                channel.memberCount > 2 -> {
                    VectorDrawableCompat.create(
                        context.resources,
                        R.drawable.ic_chat_group,
                        context.theme
                    )
                }

                else -> {
                    val res = context.resources
                    // Initials of the first two words of the title
                    val initials = channel.title.orEmpty().split(Regex("\\s+")).take(2)
                        .filter { it.isNotBlank() }
                        .joinToString("") { it.take(1) }
                    // "Ann Lee Smith" gives "AL"; " Ann" gives "A" because the empty first word is
                    // filtered out; a null title gives no letters.
                    BitmapDrawable(res, ImageUtils.createTextAvatar(initials))
                }
            }
            // A null or blank icon skips loading. Otherwise the fallback drawable is shown as the
            // placeholder while the icon loads.
            if (channel.icon?.isNotBlank() == true) {
                ImageLoader.loadIntoActivity(
                    context,
                    channel.icon,
                    chatIcon,
                    placeholder = drawable,
                    circleCrop = true
                )
            } else {
                chatIcon.setImageDrawable(drawable)
            }

            // Tags are stripped by regex and not parsed, so HTML entities stay as written.
            holder.binding.lastMessage.text = lastMessage?.message?.stripHtml() ?: ""
            holder.binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChannelViewHolder {
        val binding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.chat_channel_list_item,
            parent,
            false
        ) as ChatRowBinding
        binding.setChannelClickListener(channelClickListener)
        return ChannelViewHolder(binding)
    }

    /**
     * Null clears every row. An empty list is filled directly with no diff.
     */
    fun updateChannels(newChannels: List<ChatChannel>?) {
        AppLogger.logWarning(
            "newChannels: ${newChannels?.size} channelList: ${channels.size}",
            tag = "ChannelListAdapter"
        )
        if (newChannels == null) {
            channels.clear()
            notifyDataSetChanged()
        } else if (channels.isEmpty()) {
            channels.addAll(newChannels)
            notifyItemRangeInserted(0, newChannels.size)
        } else {
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return newChannels[newItemPosition] == channels[oldItemPosition]
                }

                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return channels[oldItemPosition].id == newChannels[newItemPosition].id
                }

                override fun getNewListSize(): Int {
                    return newChannels.size
                }

                override fun getOldListSize(): Int {
                    return channels.size
                }
            })
            // The swap must follow calculateDiff, which reads the old list, and must come before
            // dispatch so the rebound rows see the new data.
            channels = newChannels.toMutableList()
            diff.dispatchUpdatesTo(this)
        }
    }

    fun setHighlightColor(highlightColor: Int?) {
        this.highlightColor = highlightColor
        // Highlight only changes how unread rows look, so only those are refreshed.
        channels.forEachIndexed { index: Int, chatChannel: ChatChannel ->
            if (chatChannel.hasUnread) notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    class ChannelViewHolder(val binding: ChatRowBinding) :
        RecyclerView.ViewHolder(binding.root)
}

/**
 * Drops anything between matching angle brackets, so "a <b>x</b>" becomes "a x". A lone "<" stays.
 */
private fun String.stripHtml(): String {
    return replace(Regex("<[^><]*>"), "")
}
