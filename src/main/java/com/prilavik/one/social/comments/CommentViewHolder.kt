package com.prilavik.one.social.comments

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.SocialCommentRepliesBinding
import com.prilavik.one.social.Comment

/**
 * ViewHolder for comments and their replies.
 *
 * @property binding The binding instance to be used in the viewholder.
 * @property showCommentLikesCallback A function to be invoked when the user wants to see users that have liked a comment. Has a single Comment as argument.
 * @property replyToCommentCallback A function to be invoked when the user wants to reply to a comment. Has the Comment and its adapter position as arguments.
 */
@SuppressLint("ClickableViewAccessibility")
class CommentViewHolder(
  val binding: SocialCommentRepliesBinding,
  private val showCommentLikesCallback: (comment: Comment) -> Unit,
  private val replyToCommentCallback: (comment: Comment, position: Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

  init {
    binding.socialComment.dateText.setOnClickListener {
      // The !! relies on bindComment having set the bound comment before any tap, so a tap on a
      // holder that was never bound would throw.
      showCommentLikesCallback(binding.socialComment.viewModel!!)
    }
    binding.socialComment.statusText.setOnClickListener {
      replyToCommentCallback(
        binding.socialComment.viewModel!!,
        adapterPosition
      )
    }
    // The replies list is nested inside the outer list, so a touch that starts on a reply must not
    // leave the outer list blocked from intercepting.
    binding.repliesRecyclerView.setOnTouchListener(NoInterceptTouchListener())
  }

  /**
   * Lets the parent of the touched view intercept the touch events again.
   */
  private class NoInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
      view.parent.requestDisallowInterceptTouchEvent(false)
      // Returning false leaves the event unconsumed, so the touched view still handles it as
      // usual.
      return false
    }
  }
}
