package com.prilavik.one.social.comments

import android.content.Context
import com.prilavik.one.social.Comment

/**
 * Adapter for replies to a comment.
 *
 * @param context Context for getting resources when binding.
 * @param showCommentLikesCallback A function to be invoked when the user wants to see users that have liked a comment.
 * @param replyToCommentCallback A function to be invoked when the user wants to reply to a comment.
 * @param updateCommentLikeCallback A function to be invoked when the user toggles a like. Receives the comment and two functions that refresh its item.
 * @param deleteCommentCallback A function to be invoked when the user wants to delete a comment. Receives the comment, its position and two functions that update the adapter.
 */
class CommentRepliesAdapter(
  context: Context,
  updateCommentLikeCallback: (Comment, () -> Unit, () -> Unit) -> Unit,
  showCommentLikesCallback: (comment: Comment) -> Unit,
  replyToCommentCallback: (Comment, position: Int) -> Unit,
  deleteCommentCallback: (Comment, position: Int, confirm: () -> Unit, cancel: () -> Unit) -> Unit
) :
  CommentAdapter(context, updateCommentLikeCallback, showCommentLikesCallback, replyToCommentCallback, deleteCommentCallback) {
  /**
   * This override skips bindReplies, so a reply never gets its own nested list and comments nest
   * only one level deep. The inherited layout still contains a replies list, but nothing here ever
   * gives it an adapter.
   */
  override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
    val comment = comments[holder.adapterPosition]
    bindComment(holder, comment)
  }
}
