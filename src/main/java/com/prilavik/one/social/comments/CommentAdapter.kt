package com.prilavik.one.social.comments

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.PrilavikOne
import com.prilavik.one.binding.SocialCommentRepliesBinding
import com.prilavik.one.imagetools.ImageLoader
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R
import com.prilavik.one.profile.models.ProfileType
import com.prilavik.one.social.Comment
import com.prilavik.one.tracking.SocialEventTracker
import com.prilavik.one.utils.AppUtils
import com.prilavik.one.utils.StringUtils

/**
 * Adapter for comments.
 *
 * The adapter defines viewholders for comments and their replies.
 *
 * @property context Context for getting resources when binding.
 * @property showCommentLikesCallback A function to be invoked when the user wants to see users that have liked a comment.
 * @property replyToCommentCallback A function to be invoked when the user wants to reply to a comment.
 * @property updateCommentLikeCallback A function to be invoked when the user toggles a like. Receives the comment and two functions that refresh its item.
 * @property deleteCommentCallback A function to be invoked when the user wants to delete a comment. Receives the comment, its position and two functions that update the adapter.
 */
open class CommentAdapter(
  private val context: Context,
  private val updateCommentLikeCallback: (Comment, () -> Unit, () -> Unit) -> Unit,
  private val showCommentLikesCallback: (comment: Comment) -> Unit,
  private val replyToCommentCallback: (Comment, position: Int) -> Unit,
  private val deleteCommentCallback: (Comment, position: Int, confirm: () -> Unit, cancel: () -> Unit) -> Unit
) : RecyclerView.Adapter<CommentViewHolder>() {

  /**
   * If true, comments show their localized body when one is available. Passed on to the replies.
   */
  var expanded: Boolean = false
  protected var comments: List<Comment> = ArrayList()
    private set
  private var cache = SocialEventTracker()

  /**
   * Updates comments with new results
   */
  fun submitComments(newComments: List<Comment>?) {
    // A null list is ignored and the current items stay.
    if (newComments != null) {
      if (comments.isEmpty()) {
        comments = newComments
        //Notify the whole range as new items
        notifyItemRangeInserted(0, newComments.size)
      } else {
        //Create our diffCallback
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
          // The callback reads `comments` as the old list each time it is asked, so the diff has
          // to be computed before `comments` is reassigned below.
          override fun getNewListSize(): Int = newComments.size

          override fun getOldListSize(): Int = comments.size

          // Entries match here only when the comments and their replies lists both compare equal,
          // so a change in replies alone counts as a difference.
          override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return comments[oldItemPosition] == newComments[newItemPosition]
                && comments[oldItemPosition].replies == newComments[newItemPosition].replies
          }

          override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity is decided by commentId alone, whatever the content.
            return comments[oldItemPosition].commentId == newComments[newItemPosition].commentId
          }
        })
        //Set the comment list
        comments = newComments
        //Dispatch the updates
        result.dispatchUpdatesTo(this)
      }
    }
  }

  override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
    val comment = comments[holder.adapterPosition]
    bindComment(holder, comment)
    bindReplies(holder, comment)
  }

  protected fun bindComment(holder: CommentViewHolder, comment: Comment) {
    val user = comment.user
    holder.binding.socialComment.viewModel = comment
    holder.binding.socialComment.countText.text =
      if (user.userId != 0L && user.userName != null) {
        user.userName
      } else {
        context.getString(
          R.string.creds_Unknown
        )
      }
    holder.binding.socialComment.titleText.text =
      StringUtils.formatDate(StringUtils.parseDate(comment.timestamp), null)
    holder.binding.socialComment.iconView.setOnClickListener {
      cache.trackProfileTap()
      AppUtils.openProfile(context, user.userId, ProfileType.USER)
    }
    
    // 0 hides the count, 1 uses the singular string, and any other value, negatives included, uses
    // the plural one.
    when (comment.likesCount) {
      0 -> holder.binding.socialComment.dateText.visibility = View.GONE
      1 -> {
        holder.binding.socialComment.dateText.visibility = View.VISIBLE
        holder.binding.socialComment.dateText.text =
          context.getString(R.string.social_like_count, comment.likesCount)
      }
      else -> {
        holder.binding.socialComment.dateText.visibility = View.VISIBLE
        holder.binding.socialComment.dateText.text =
          context.getString(R.string.social_likes_count, comment.likesCount)
      }
    }
    
    // The localized body is used only when expanded and present; otherwise commentBody is shown,
    // or "" when it is null.
    if (expanded && comment.localizedCommentBody != null) {
      holder.binding.socialComment.subtitleText.text = comment.localizedCommentBody
    } else {
      holder.binding.socialComment.subtitleText.text = comment.commentBody ?: ""
    }
    // Despite the button's name, this toggles the like: CommentClickListener forwards to
    // updateCommentLikeCallback.
    holder.binding.socialComment.editButton.setOnClickListener(CommentClickListener(comment, holder))
    if (comment.isOwnComment) {
      holder.binding.socialComment.deleteButton.visibility = View.VISIBLE
      holder.binding.socialComment.deleteButton.setOnClickListener {
        // The position is read once, at tap time, and both functions handed to
        // deleteCommentCallback reuse that fixed value when they run later.
        val position = holder.adapterPosition
        deleteCommentCallback(comment, position, { notifyItemRemoved(position) }) {
          notifyItemInserted(
            position
          )
        }
      }
    } else {
      holder.binding.socialComment.deleteButton.visibility =
        View.GONE
    }

    val r = PrilavikOne.context.resources
    // Initials of the first two words of the user name
    val avatarImageTitle = user.userName?.let {
      if (it.isEmpty()) {
        it
      } else {
        val builder = StringBuilder()
        Regex("\\s+").split(it, 0)
          .withIndex()
          .takeWhile { part -> part.index < 2 }
          .forEach { part ->
            if (part.value.isNotBlank()) {
              builder.append(part.value[0])
            }
          }
        builder.toString()
      }
    } ?: ""
    val bitmapDrawable = BitmapDrawable(r, (ImageUtils.createTextAvatar(avatarImageTitle)))
    ImageLoader.loadIntoViewWithOptions(
      holder.binding.socialComment.iconView,
      if (user.userId != 0L && user.picUrl != null) user.picUrl else "",
      holder.binding.socialComment.iconView,
      placeholder = bitmapDrawable,
      circleCrop = true
    )
  }

  private fun bindReplies(holder: CommentViewHolder, comment: Comment) {
    // A fresh replies adapter and layout manager are built on every bind, and `expanded` is copied
    // now, so a later change to `expanded` reaches replies only after a rebind.
    val repliesAdapter =
      CommentRepliesAdapter(context, updateCommentLikeCallback, showCommentLikesCallback, replyToCommentCallback, deleteCommentCallback)
    repliesAdapter.expanded = expanded
    holder.binding.repliesRecyclerView.apply {
      layoutManager = LinearLayoutManager(this@CommentAdapter.context, RecyclerView.VERTICAL, false)
      adapter = repliesAdapter
    }
    // Null replies are ignored by submitComments, so the fresh adapter stays empty.
    repliesAdapter.submitComments(comment.replies)
  }

  /**
   * Called when RecyclerView needs a new [RecyclerView.ViewHolder] of the given type to represent
   * an item.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
    // Only these two callbacks live in the holder, because like and delete are wired per bind in
    // bindComment.
    return CommentViewHolder(
      SocialCommentRepliesBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      ), showCommentLikesCallback, replyToCommentCallback
    )
  }

  override fun getItemCount(): Int {
    return comments.size
  }

  private inner class CommentClickListener(
    private val comment: Comment,
    private val holder: CommentViewHolder
  ) : View.OnClickListener {
    override fun onClick(view: View?) {
      // The holder is read when a refresh function runs, not when the listener is created at bind
      // time.
      updateCommentLikeCallback(comment, { notifyItemChanged(holder.adapterPosition) }) {
        notifyItemChanged(
          holder.adapterPosition
        )
      }
    }
  }

}
