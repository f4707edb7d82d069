/*
 * Shows a chat conversation in a RecyclerView by turning a flat list of ChatMessage values into
 * rows: an optional created-by header, time headers, the user's own messages, other people's
 * messages and info lines. Each row kind has its own view type and data-binding holder.
 * setMessages rebuilds all rows and, once rows exist, applies only the differences through
 * DiffUtil. setCreatedBy, removeCreatedBy and markMessageRead edit the current rows in place and
 * notify the affected position, while the created-by entry and last read id stay in fields so
 * later rebuilds reproduce them. Message bodies render as HTML with clickable links, and attached
 * images load from the server and open in a zoom screen on tap.
 */
package com.prilavik.one.chat.actors

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.PrilavikOne
import com.prilavik.one.activities.ImageZoomActivity
import com.prilavik.one.binding.ChatConversationCreatedByBinding
import com.prilavik.one.binding.ChatConversationInfoBinding
import com.prilavik.one.binding.ChatConversationMessageItemBinding
import com.prilavik.one.binding.ChatOthersMessageBaseBinding
import com.prilavik.one.binding.ChatTimestampBinding
import com.prilavik.one.binding.PlaceholderBinding
import com.prilavik.one.chat.model.ChatMessage
import com.prilavik.one.chat.model.ChatMessageType
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.text.ClickableUrlSpan
import com.prilavik.one.text.SelectableLinkMovementMethod
import com.prilavik.one.utils.StringUtils
import java.util.Calendar
import java.util.Date

/**
 * The context must be an Activity because image loading and the zoom screen's shared-element
 * transition are started from it. conversationId is used only to build image URLs.
 */
class ConversationAdapter(private val context: Activity, private val conversationId: Long) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows currently shown, indexed by adapter position. setMessages replaces the whole list, and
     * the other public methods mutate it before notifying.
     */
    private var items: MutableList<ConversationData> = mutableListOf()
    /**
     * Kept apart from items so that buildConversationItems can put the header back at position 0
     * on every rebuild.
     */
    private var createdBy: ConversationData.CreatedBy? = null
    /**
     * Highest message index the other side has read, compared against ChatMessage.index. -1 means
     * nothing is marked read yet.
     */
    private var lastReadMessageId: Long = -1

    /**
     * Content check for DiffUtil: equal text, actor id, attachment and failure flag, with dates
     * allowed to drift. For example, 12:00:00 and 12:00:04 still count as the same message, but
     * 12:00:00 and 12:00:06 do not.
     */
    private fun isSameMessage(message1: ChatMessage, message2: ChatMessage): Boolean {
        if (message1.message != message2.message ||
            message1.actorId != message2.actorId ||
            message1.attachment != message2.attachment ||
            message1.failure != message2.failure) {
            return false
        }

        // The tolerance is 5000 ms, whatever the name says.
        val oneSecond = 5 * 1000L
        val timeDiff = Math.abs(message1.date.time - message2.date.time)
        return timeDiff <= oneSecond
    }

    /**
     * Full-size variant, used only as the zoom screen's image URL.
     */
    private fun buildOriginalImageUrl(fileId: String, fileName: String): String {
        return PrilavikOne.serverUrl + "/api/v2/chat/image/$conversationId/$fileId/Original/$fileName"
    }
    /**
     * Large variant, shown inline in the list.
     */
    private fun buildLargeImageUrl(fileId: String, fileName: String): String {
        return PrilavikOne.serverUrl + "/api/v2/chat/image/$conversationId/$fileId/Large/$fileName"
    }

    /**
     * Shared by own and others' message rows. Every binding flag is reset on each call because
     * holders are recycled and would otherwise keep a previous message's image or click handler.
     */
    private fun bindMessageContent(message: ChatMessage, binding: PlaceholderBinding) {
        val messageText = message.message
        if (messageText != null) {
            // Message text is treated as HTML. URL spans are then swapped for the app's clickable
            // spans, and the movement method makes links tappable while text stays selectable.
            val spanned =
                HtmlCompat.fromHtml(messageText, HtmlCompat.FROM_HTML_MODE_LEGACY) as Spannable
            ClickableUrlSpan.replaceUrlSpans(spanned)

            binding.messageText.text = spanned
            binding.messageText.movementMethod = SelectableLinkMovementMethod.getInstance()
        }

        binding.empty = false
        binding.loading = (message.attachment != null)
        binding.onClickListener = null
        // Clears any bitmap left from a recycled row before a new one loads.
        binding.chatImage.setImageBitmap(null)
        binding.imageOnly =
            (message.attachment != null && messageText.isNullOrEmpty())

        val attachment = message.attachment
        if (attachment != null) {
            // Stays true until the loader's callback runs, whether or not the load succeeded.
            binding.empty = true
            val fileId = attachment.fileId
            val fileName = attachment.filename

            val imageUrl = buildLargeImageUrl(fileId, fileName)
            ImageLoader.loadIntoActivity(context, imageUrl, binding.chatImage) { wasSuccessful, _ ->
                if (!wasSuccessful) {
                    AppLogger.logEvent(
                        "Could not load chat image. File ID: ${fileId}, Filename: $fileName",
                        tag = "ConversationAdapter"
                    )
                }
                binding.empty = false
            }

            // A tap opens the zoom screen with the Original URL and hands over the currently shown
            // drawable. The shared-element name "image" links the thumbnail to the zoomed view.
            binding.onClickListener = View.OnClickListener {
                val intent = Intent(context, ImageZoomActivity::class.java)
                intent.putExtra(
                    "com.prilavik.one.EXTRA_IMAGE_URL",
                    buildOriginalImageUrl(
                        fileId,
                        fileName
                    )
                )
                ImageZoomActivity.putSmallImagePath(
                    context,
                    intent,
                    binding.chatImage.drawable
                )

                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    binding.chatImage,
                    "image"
                )
                context.startActivity(intent, options.toBundle())
            }
        }
        else if (message.previewAttachment != null) {
            binding.loading = true
            binding.imageOnly = messageText.isNullOrEmpty()
            binding.chatImage.setImageBitmap(message.previewAttachment)
        }

        // Applies the binding changes now rather than on the next frame, so a recycled row never
        // shows stale values.
        binding.executePendingBindings()
    }

    /**
     * Builds rows in the order of the messages list. The created-by entry comes first, and a time
     * header precedes the first message.
     */
    private fun buildConversationItems(messages: List<ChatMessage>): MutableList<ConversationData> {
        val data = mutableListOf<ConversationData>()

        if (createdBy != null) {
            data.add(createdBy!!)
        }

        var lastDate: Date? = null
        // The highest index across all messages, mine or not, or -1 for an empty list. Only my
        // message carrying that index gets the status indicator.
        val lastMessageIndex = messages.maxByOrNull { it.index }?.index ?: -1L
        for (message in messages) {
            @Suppress("NAME_SHADOWING") val message = message.copy()
            // A new timestamp header is added once ten minutes have passed since the last one
            val v = lastDate
            val nextDate = if (v != null) Calendar.getInstance().apply {
                time = v
                add(Calendar.MINUTE, 10)
            }.time else null
            // Trace with messages at 10:00, 10:05 and 10:12: a header at 10:00; 10:05 is before
            // 10:10, so no header; 10:12 is at or after 10:10, so a new header. nextDate is
            // non-null whenever lastDate is.
            if (lastDate == null || nextDate!! <= message.date) {
                lastDate = message.date
                data.add(ConversationData.TimeStamp(message.date))
            }

            when (message.type) {
                ChatMessageType.Normal -> {
                    // Own messages are found by actor id. They count as read when their index is
                    // at or below lastReadMessageId.
                    if (message.actor?.id == UserData.userId) {
                        data.add(
                            ConversationData.MyMessage(
                                message,
                                message.index == lastMessageIndex,
                                message.index <= lastReadMessageId
                            )
                        )
                        continue
                    }

                    var isFollowUp = false
                    // data is never empty here, because the first message always adds a time
                    // header first.
                    val lastMsg = data.last()
                    // A follow-up is a message whose previous row is another message from the same
                    // actor. A time header in between breaks the run.
                    if (lastMsg is ConversationData.OthersMessage && lastMsg.message.actor == message.actor) {
                        isFollowUp = true
                    }

                    data.add(ConversationData.OthersMessage(message, isFollowUp))
                }
                ChatMessageType.Info -> data.add(ConversationData.Info(message))
                else -> {}
            }
        }

        return data
    }
    /**
     * Each subclass maps to exactly one view type in getItemViewType. hasBeenConsumed is a var so
     * markMessageRead can flip it in place.
     */
    private sealed class ConversationData {
        data class CreatedBy(val createdByTitle: String, val createdByDate: Date) :
            ConversationData()

        data class TimeStamp(val timestamp: Date) : ConversationData()
        data class MyMessage(val message: ChatMessage, val showMessageIndicator: Boolean, var hasBeenConsumed: Boolean) :
            ConversationData()

        data class OthersMessage(val message: ChatMessage, val isFollowUp: Boolean) :
            ConversationData()

        data class Info(val message: ChatMessage) : ConversationData()
    }

    /**
     * Clears the field so later rebuilds omit the header, and removes row 0 only if it is the
     * header.
     */
    fun removeCreatedBy() {
        createdBy = null
        if (items.isNotEmpty() && items[0] is ConversationData.CreatedBy) {
            items.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    /**
     * Replaces an existing header at row 0, otherwise inserts one there. This also makes items
     * non-empty, so the next setMessages takes the diff path.
     */
    fun setCreatedBy(createdByTitle: String, createdByDate: Date) {
        val createdBy = ConversationData.CreatedBy(createdByTitle, createdByDate)
        this.createdBy = createdBy
        if (items.isNotEmpty() && items[0] is ConversationData.CreatedBy) {
            items[0] = createdBy
            notifyItemChanged(0)
        } else {
            items.add(0, createdBy)
            notifyItemInserted(0)
        }
    }

    /**
     * Only the single own message whose index equals messageId exactly, and is not yet consumed,
     * is updated now. Other messages at or below that index pick up the read state on the next
     * setMessages rebuild.
     */
    fun markMessageRead(messageId: Long) {
        lastReadMessageId = messageId

        val index = items.indexOfFirst {
            it is ConversationData.MyMessage && it.message.index == lastReadMessageId && !it.hasBeenConsumed
        }

        if (index >= 0) {
            (items[index] as ConversationData.MyMessage).hasBeenConsumed = true
            notifyItemChanged(index)
        }
    }

    fun setMessages(newMessages: List<ChatMessage>) {
        val newItems: List<ConversationData> = buildConversationItems(newMessages)
        // The first fill skips diffing and inserts everything.
        if (items.isEmpty()) {
            items.addAll(newItems)
            notifyItemRangeInserted(0, newItems.size)
        } else {
            // Runs synchronously on the calling thread. The old list is read from items, so items
            // must not be replaced until the diff is calculated.
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = items.size

                override fun getNewListSize() = newItems.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val old = items[oldItemPosition]
                    val new = newItems[newItemPosition]
                    // Message rows are matched by index, so an edited or status-changed message
                    // updates in place instead of being removed and reinserted. Other rows, such
                    // as headers, match only by data-class equality.
                    if (old is ConversationData.MyMessage && new is ConversationData.MyMessage) {
                        return old.message.index == new.message.index
                    } else if (old is ConversationData.OthersMessage && new is ConversationData.OthersMessage) {
                        return old.message.index == new.message.index
                    }
                    return old == new
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    val old = items[oldItemPosition]
                    val new = newItems[newItemPosition]
                    if (old is ConversationData.MyMessage && new is ConversationData.MyMessage) {
                        // Own rows also change when the status indicator moves or the read state
                        // flips, so the status icon is rebound.
                        return isSameMessage(old.message, new.message) &&
                                old.showMessageIndicator == new.showMessageIndicator &&
                                old.hasBeenConsumed == new.hasBeenConsumed
                    } else if (old is ConversationData.OthersMessage && new is ConversationData.OthersMessage) {
                        return isSameMessage(old.message, new.message)
                    }
                    return old == new
                }

            })


            // The adapter must already report the new list when DiffUtil dispatches its
            // notifications.
            items = newItems.toMutableList()
            result.dispatchUpdatesTo(this)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // These numbers must stay in step with the branches of onCreateViewHolder.
        return when (items[position]) {
            is ConversationData.CreatedBy -> 0
            is ConversationData.TimeStamp -> 1
            is ConversationData.MyMessage -> 2
            is ConversationData.OthersMessage -> 3
            is ConversationData.Info -> 4
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fills the holder with the item at the given position

        if (holder is CreatedByHolder) {
            val createdBy = items[position] as ConversationData.CreatedBy
            holder.binding.createdAt = createdBy.createdByTitle
            holder.binding.createdDate = StringUtils.formatDate(createdBy.createdByDate, "g")
        } else if (holder is TimeStampHolder) {
            val timestamp = items[position] as ConversationData.TimeStamp
            holder.binding.timestamp = StringUtils.formatDate(timestamp.timestamp, "g")
        } else if (holder is MyMessageHolder) {
            val message = items[position] as ConversationData.MyMessage
            val c = holder.binding.content
            bindMessageContent(message.message, c)
            // The status icon appears only on the newest message, and not when that message
            // failed. It shows read or sent depending on hasBeenConsumed.
            c.isPlaceholderVisible = message.showMessageIndicator && !message.message.failure
            if (message.showMessageIndicator && !message.message.failure) {
                if (message.hasBeenConsumed) {
                    c.status.setImageResource(R.drawable.ic_prilavik_chat_message_read)
                } else {
                    c.status.setImageResource(R.drawable.ic_prilavik_chat_message_sent)
                }
            }
            holder.binding.executePendingBindings()
        } else if (holder is OthersMessageHolder) {
            val message2 = items[position] as ConversationData.OthersMessage
            val m = message2.message

            val resources = PrilavikOne.context.resources
            // Takes the first two whitespace-separated words and then drops blanks, so "Ana Maria
            // Lopez" gives "AM", while " Bob" splits into "" and "Bob" and gives "B". A null name
            // gives an empty string.
            val initials = m.actorName.orEmpty().split("\\s+".toRegex()).take(2)
                .filter { it.isNotBlank() }.map { it[0] }.joinToString("")
            val placeholderImage = BitmapDrawable(
                resources,
                ImageUtils.createTextAvatar(initials)
            )
            // The initials avatar is used directly when the actor has no image, and otherwise
            // serves as the placeholder while the circle-cropped image loads.
            if (m.actor?.image == null) {
                holder.binding.actorIcon.setImageDrawable(placeholderImage)
            } else {
                ImageLoader.loadIntoActivity(
                    context,
                    m.actor!!.image!!,
                    holder.binding.actorIcon,
                    placeholder = placeholderImage,
                    circleCrop = true
                )
            }
            holder.binding.message = m.actorName
            holder.binding.isFollowUp = message2.isFollowUp
            bindMessageContent(m, holder.binding.contentBinding)
            holder.binding.executePendingBindings()
        } else if (holder is InfoHolder) {
            val infoMessage = items[position] as ConversationData.Info
            holder.binding.infoText = infoMessage.message.message
            holder.binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Creates the holder matching the given view type
        val inflater = LayoutInflater.from(parent.context)
        // Each number matches getItemViewType. Any unknown type falls back to an others-message
        // row.
        return when (viewType) {
            0 -> CreatedByHolder(ChatConversationCreatedByBinding.inflate(inflater, parent, false))
            1 -> TimeStampHolder(ChatTimestampBinding.inflate(inflater, parent, false))
            2 -> MyMessageHolder(ChatConversationMessageItemBinding.inflate(inflater, parent, false))
            3 -> OthersMessageHolder(ChatOthersMessageBaseBinding.inflate(inflater, parent, false))
            4 -> InfoHolder(ChatConversationInfoBinding.inflate(inflater, parent, false))
            else -> OthersMessageHolder(ChatOthersMessageBaseBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * The five holder classes only carry their binding so onBindViewHolder can pick the row kind
     * by holder type.
     */
    class CreatedByHolder(val binding: ChatConversationCreatedByBinding) :
        RecyclerView.ViewHolder(binding.root)

    class TimeStampHolder(val binding: ChatTimestampBinding) :
        RecyclerView.ViewHolder(binding.root)

    class MyMessageHolder(val binding: ChatConversationMessageItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    class OthersMessageHolder(val binding: ChatOthersMessageBaseBinding) :
        RecyclerView.ViewHolder(binding.root)

    class InfoHolder(val binding: ChatConversationInfoBinding) :
        RecyclerView.ViewHolder(binding.root)
}
