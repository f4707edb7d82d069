/*
 * Feeds notification messages into a RecyclerView. updateMessages replaces the held list and tells
 * the adapter which rows changed. onBindViewHolder pushes one message into a data-bound row and
 * picks its icon. Clicks reach the listener set on each binding.
 */
package com.prilavik.one.notificationcenter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.InfoBinding
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.notificationcenter.model.NotificationCenterMessage

class NotificationCenterAdapter(
    private val listener: OnMessageClickListener
) : RecyclerView.Adapter<NotificationCenterAdapter.NotificationViewHolder>() {

    /**
     * Must be assigned before updateMessages can reach scrollToTop, or reading this lateinit field
     * throws.
     */
    lateinit var recyclerView: RecyclerView

    private var messages = mutableListOf<NotificationCenterMessage>()

    class NotificationViewHolder(val binding: InfoBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: InfoBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.notification_center_item,
            parent,
            false
        )
        binding.detail = listener
        return NotificationViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val mesModel = messages[position]
        holder.binding.model = mesModel
        // A channel id above zero marks a chat message; null or 0, which parsing yields when the
        // field is absent, gets the update icon.
        val chaId = holder.binding.model?.chatChannelId ?: 0L
        if (chaId > 0) {
            holder.binding.icon.setImageResource(R.drawable.ic_messagenotification)
        } else {
            holder.binding.icon.setImageResource(R.drawable.ic_updatenotification)
        }
        holder.binding.executePendingBindings()
    }

    private fun scrollToTop() {
        // Posted with a 200 ms delay onto the view's message queue, so the scroll runs after this
        // update call has returned.
        recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(0) }, 200)
    }

    fun updateMessages(newNotificationCenterMessages: List<NotificationCenterMessage>?) {
        AppLogger.logWarning("newNotificationCenterMessages: ${newNotificationCenterMessages?.size}", tag = "NotificationCenterAdapter")

        // This is the same list object as messages, not a copy. The null branch clears it and the
        // empty branch fills it, so only the diff branch leaves the previous contents here.
        val oldMessages = messages

        if (newNotificationCenterMessages == null) {
            oldMessages.clear()
            notifyDataSetChanged()
        } else if (oldMessages.isEmpty()) {
            messages.addAll(newNotificationCenterMessages)
            notifyItemRangeInserted(0, newNotificationCenterMessages.size)
        } else {
            // Rows match by messageId and count as unchanged only when equals holds on all seven
            // fields.
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
                    return messages[oldPos].messageId == newNotificationCenterMessages[newPos].messageId
                }

                override fun getOldListSize(): Int {
                    return messages.size
                }

                override fun getNewListSize(): Int {
                    return newNotificationCenterMessages.size
                }

                override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
                    return messages[oldPos] == newNotificationCenterMessages[newPos]
                }
            })
            // Reassigned only after calculateDiff, because the callback above reads the messages
            // field as the old list; dispatchUpdatesTo then notifies the changes against the new
            // one.
            messages = newNotificationCenterMessages.toMutableList()
            diffResult.dispatchUpdatesTo(this)
        }

        // Scroll to top if the previous list is empty or the first message changed
        if (oldMessages.isEmpty() ||
            newNotificationCenterMessages != null && newNotificationCenterMessages.isNotEmpty() &&
            oldMessages[0] != newNotificationCenterMessages[0]
        ) {
            scrollToTop()
        }
    }
}
