/*
 * Holds the social state of one card: whether the user liked it, like and comment counts, the
 * card's likes, and the comments with their replies. The counts come from a "SocialMetadata" field
 * of the app view model, either a JSONObject or a nested ViewModel, and loadSocialMetadata must
 * run after appViewModel is set because most methods return early until socialId is assigned. Each
 * user action first changes the local state, tells the UI through optional callbacks, then calls
 * SocialRepository in viewModelScope and undoes the local change if that call fails. Card-level
 * counts are also written back into the metadata field so it stays in step with the LiveData.
 */
package com.prilavik.one.social.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.SocialControl
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.mytemobile.R
import com.prilavik.one.social.dataaccess.SocialRepository
import com.prilavik.one.social.Comment
import com.prilavik.one.social.Like
import com.prilavik.one.social.SocialUser
import com.prilavik.one.tracking.SocialEventTracker
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * socialControl's display mode decides whether the card's individual likes list is kept in step
 * with like toggles, or only the counts.
 */
class AppSocialFieldViewModel(private val socialControl: SocialControl) : androidx.lifecycle.ViewModel() {
    lateinit var appViewModel: ViewModel
    lateinit var socialId: String
    /**
     * Set to true once translateCommentsAndReplies finishes; nothing here sets it back to false.
     */
    var translated = false

    /**
     * The helpers below change this list in place through a MutableList cast, which emits no new
     * LiveData value, so the UI learns of inserts and removals through the callbacks instead.
     */
    val comments = MutableLiveData<List<Comment>>(mutableListOf())
    val commentsCount = MutableLiveData(0)
    /**
     * Despite the name, this holds the likes on the card itself; comment likes live in each
     * Comment.
     */
    val commentLikes = MutableLiveData<List<Like>>(mutableListOf())
    val likesCount = MutableLiveData(0)
    val likedByUser = MutableLiveData(false)

    val requestState = SocialEventTracker()

    /**
     * Returns silently when appViewModel is unset or the field is absent, which leaves socialId
     * uninitialized and turns most other methods into no-ops. In the JSON branch only LikedByUser
     * is optional (optBoolean gives false); a missing CardId or count makes getString/getInt
     * throw. In the ViewModel branch a value of another type makes the cast throw.
     */
    fun loadSocialMetadata() {
        if (!::appViewModel.isInitialized) return

        val metadataField = appViewModel.getField("SocialMetadata", true)?.value ?: return

        if (metadataField is JSONObject) {
            socialId = metadataField.getString("CardId")
            likedByUser.value = metadataField.optBoolean("LikedByUser")
            likesCount.value = metadataField.getInt("LikesCount")
            commentsCount.value = metadataField.getInt("CommentsCount")
        } else if (metadataField is ViewModel) {
            socialId = metadataField.getField("CardId").value as String
            likedByUser.value = metadataField.getField("LikedByUser").value as Boolean
            likesCount.value = metadataField.getField("LikesCount").value as Int
            commentsCount.value = metadataField.getField("CommentsCount").value as Int
        }
    }

    /**
     * Only reached after socialId was set, and socialId is only set when appViewModel was
     * initialized, so reading appViewModel here does not throw. A metadata value of any other type
     * is left untouched.
     */
    private fun saveLikeMetadata(likesCount: Int, likedByUser: Boolean) {
        val appViewModel = appViewModel
        val metadataField = appViewModel.getField("SocialMetadata", true)?.value

        if (metadataField is JSONObject) {
            metadataField.put("LikesCount", likesCount)
            metadataField.put("LikedByUser", likedByUser)
        }
        else if (metadataField is ViewModel) {
            metadataField.fillField("LikesCount", likesCount)
            metadataField.fillField("LikedByUser", likedByUser)
        }
    }

    private fun saveCommentsCount(commentsCount: Int) {
        val appViewModel = appViewModel
        val metadataField = appViewModel.getField("SocialMetadata", true)?.value

        if (metadataField is JSONObject) {
            metadataField.put("CommentsCount", commentsCount)
        } else if (metadataField is ViewModel) {
            metadataField.fillField("CommentsCount", commentsCount)
        }
    }

    /**
     * Returns the insertion position, or -1 when there is no comments list; a position past the
     * end makes add throw.
     */
    private fun insertComment(comment: Comment, position: Int): Int {
        val temp = comments.value as? MutableList<Comment>
        if (temp != null) {
            temp.add(position, comment)
            return position
        }
        return -1
    }

    /**
     * Appends a like for the current user and returns its index, e.g. 3 when three likes were
     * already present. Throws if any UserData field is null.
     */
    private fun addLikeToCard(): Int {
        val newLike = Like(
            user = SocialUser(
                UserData.userId!!,
                UserData.fullName!!,
                UserData.imageUrl!!
            )
        )
        val temp = commentLikes.value as? MutableList<Like>
        temp?.add(newLike)
        return temp?.let { it.size - 1 } ?: -1 // Return the index of the added like, or -1
    }

    /**
     * Unlike the card variant, the cast here is not a safe cast, so comment.likes must be a
     * mutable list.
     */
    private fun addLikeToComment(comment: Comment) {
        val newLikeToComment = Like(
            user = SocialUser(
                UserData.userId!!,
                UserData.fullName!!,
                UserData.imageUrl!!
            )
        )

        val likes = comment.likes as MutableList<Like>
        likes.add(newLikeToComment)
    }

    /**
     * The position is returned unchanged even when the parent has no replies list and nothing was
     * inserted.
     */
    private fun insertReply(comment: Comment, reply: Comment, position: Int): Int {
        val tempReplies = comment.replies as? MutableList<Comment>
        tempReplies?.add(position, reply)
        return position
    }

    /**
     * Each comment gets its translation by commentId, falling back to the original body and then
     * to an empty string; e.g. with translations {7: "Hola"}, comment 7 shows "Hola" and comment 8
     * keeps its own body.
     */
    private fun fillInTranslations(comments: List<Comment>, translations: Map<Long, String>) {
        comments.forEach { c ->
            val id = c.commentId
            c.localizedCommentBody = translations[id] ?: c.commentBody ?: ""
        }
    }

    /**
     * An index outside the replies list is ignored, so a removal after the list changed cannot
     * throw.
     */
    private fun removeReplyFromComment(comment: Comment, replyPosition: Int) {
        val tempReplies = comment.replies as? MutableList<Comment>
        if (replyPosition >= 0) {
            if (replyPosition < tempReplies!!.size) {
                tempReplies.removeAt(replyPosition)
            }
        }
    }

    private fun removeComment(position: Int) {
        val temp = comments.value as? MutableList<Comment>
        temp?.let {
            if (position >= 0 && position < it.size) {
                it.removeAt(position)
            }
        }
    }

    /**
     * Scans from the end, so the user's most recently added like is removed; the returned index
     * lets the UI remove the matching row.
     */
    private fun removeLikeFromCard(): Int {
        val likes = commentLikes.value as? MutableList<Like>
        if (likes != null) {
            for (idx in likes.size - 1 downTo 0) {
                val likerId = likes[idx].user.userId
                if (likerId == UserData.userId) {
                    likes.removeAt(idx)
                    return idx
                }
            }
        }
        return -1
    }

    /**
     * Removes only the last like by the current user, matching what addLikeToComment appended.
     */
    private fun removeLikeFromComment(comment: Comment) {
        val likes = comment.likes as MutableList<Like>
        for (idx in likes.size - 1 downTo 0) {
            val likerId = likes[idx].user.userId
            if (likerId == UserData.userId) {
                likes.removeAt(idx)
                return
            }
        }
    }

    /**
     * Optimistic toggle: with 5 likes and likedByUser false, the UI shows 6 and true at once; if
     * the request fails the values go back to 5 and false and the appended like is removed again.
     * The likes list, and so both callbacks, only change in Full display mode, and each callback
     * receives the list index that was touched.
     */
    fun updateLikeCount(addLike: ((likePosition: Int) -> Unit)? = null, removeLike: ((likePosition: Int) -> Unit)? = null) {
        if (!::socialId.isInitialized) return@updateLikeCount

        // The not-null assertions hold because both LiveData were created with initial values.
        val toggleLikesCount = likesCount.value!!
        val toggleLikedByUser = likedByUser.value!!
        val newLikesCount = if (toggleLikedByUser) { toggleLikesCount - 1 } else { toggleLikesCount + 1 }

        likesCount.value = newLikesCount
        likedByUser.value = !toggleLikedByUser

        if (socialControl.displayMode == SocialControl.DisplayMode.Full) {
            if (toggleLikedByUser) {
                val removeIdx = removeLikeFromCard()
                if (removeIdx != -1) {
                    removeLike?.let { it(removeIdx) }
                }
            }
            else {
                val addIdx = addLikeToCard()
                if (addIdx != -1) {
                    addLike?.let { it(addIdx) }
                }
            }
        }

        saveLikeMetadata(newLikesCount, !toggleLikedByUser)

        viewModelScope.launch {
            // Sends the new state, not the previous one, so the server ends in the state the UI
            // already shows.
            val result = SocialRepository.toggleCardLike(socialId, !toggleLikedByUser)
            if (!result) {
                requestState.trackLikeButtonTap(false)
                likesCount.value = toggleLikesCount
                likedByUser.value = toggleLikedByUser
                saveLikeMetadata(toggleLikesCount, toggleLikedByUser)

                if (socialControl.displayMode == SocialControl.DisplayMode.Full) {
                    if (toggleLikedByUser) {
                        val addIdx = addLikeToCard()
                        if (addIdx != -1) {
                            addLike?.let { it(addIdx) }
                        }
                    }
                    else {
                        val removeIdx = removeLikeFromCard()
                        if (removeIdx != -1) {
                            removeLike?.let { it(removeIdx) }
                        }
                    }
                }
            }
            else {
                requestState.trackLikeButtonTap(true)
            }
        }
    }

    /**
     * isRepliesNotLoaded selects the reply path, where commentIndex is a position in the parent's
     * replies and only the parent's repliesCount changes. Otherwise commentIndex indexes the
     * top-level list and the card's comment count and metadata change. On failure the comment goes
     * back at the same index and an alert offers a retry, which runs the whole removal again.
     */
    fun deleteComment(comment: Comment, commentIndex: Int, onCommentRemoved: (() -> Unit)?, onCommentReverted: (() -> Unit)?) {
        if (!::socialId.isInitialized) return@deleteComment

        if (comment.isRepliesNotLoaded) {
            val parentComment = comment.parentComment as Comment
            removeReplyFromComment(parentComment, commentIndex)
            parentComment.repliesCount = parentComment.repliesCount - 1
        } else {
            removeComment(commentIndex)
            commentsCount.value = commentsCount.value!! - 1
            saveCommentsCount(commentsCount.value!!)
        }

        onCommentRemoved?.invoke()

        viewModelScope.launch {
            val success = SocialRepository.deleteComment(comment.commentId)

            if (!success) {

                if (comment.isRepliesNotLoaded) {
                    val parentComment = comment.parentComment
                    insertReply(parentComment as Comment, comment, commentIndex)
                    parentComment.repliesCount = parentComment.repliesCount + 1
                } else {
                    insertComment(comment, commentIndex)
                    commentsCount.value = commentsCount.value!! + 1
                    saveCommentsCount(commentsCount.value!!)
                }

                onCommentReverted?.invoke()

                val messageQueue = MessageQueue
                messageQueue.showAlertRes(
                    R.string.error_oops_title,
                    R.string.error_social_deleting_comment,
                    R.string.yes_text,
                    action1 = { deleteComment(comment, commentIndex, onCommentRemoved, onCommentReverted) },
                    action2TitleResId = R.string.no_text,
                    action2 = {},
                    dismiss = {}
                )
            }
        }
    }

    /**
     * Skips the request when the loaded likes already match likesCount, e.g. 4 loaded for a count
     * of 4. A successful fetch replaces the comment's likes list rather than merging into it.
     */
    fun getCommentLikes(comment: Comment, likesAdded: ((likes: List<Like>?) -> Unit)?) {

        if (comment.likes.size == comment.likesCount) return@getCommentLikes

        viewModelScope.launch {
            val commentLikes = SocialRepository.getCommentLikes(comment.commentId)
            if (commentLikes == null) {
                val messageQueue = MessageQueue
                messageQueue.showAlertRes(
                    R.string.error_oops_title,
                    R.string.error_social_fetching_comment_likes,
                    R.string.yes_text,
                    action1 = { getCommentLikes(comment, likesAdded) },
                    action2TitleResId = R.string.no_text,
                    action2 = {},
                    dismiss = {}
                )
            } else {
                comment.likes = commentLikes
                likesAdded?.invoke(commentLikes)
            }
        }
    }

    /**
     * Runs only when the count is above zero. After loading, likesCount is set to the size of the
     * fetched list, so the server list overrides the metadata count; that new count is not written
     * back to the metadata.
     */
    fun loadCardLikes() {
        val likesCount = likesCount.value!!
        if (likesCount > 0 && ::socialId.isInitialized) {
            viewModelScope.launch {
                val likes = SocialRepository.getCardLikes(socialId)
                if (likes == null) {
                    val messageQueue = MessageQueue
                    messageQueue.showAlertRes(
                        R.string.error_oops_title,
                        R.string.error_social_loading_likes,
                        R.string.yes_text,
                        action1 = { loadCardLikes() },
                        action2TitleResId = R.string.no_text,
                        action2 = {},
                        dismiss = {}
                    )
                }
                else {
                    commentLikes.value = likes
                    this@AppSocialFieldViewModel.likesCount.value = commentLikes.value!!.size
                }
            }
        }
    }

    /**
     * Replaces the comment list and count with the server result, then fetches replies for each
     * comment that has any, concurrently, and calls commentsLoaded only after every fetch has
     * finished. newReplyLoaded is called once per reply with the parent's index, so a comment with
     * three replies triggers three calls with the same idx.
     */
    fun loadCommentsAndReplies(newReplyLoaded: ((position: Int) -> Unit)?, commentsLoaded: (() -> Unit)?) {

        val commentsCount = commentsCount.value
        if (commentsCount!! > 0 && ::socialId.isInitialized) {
            viewModelScope.launch {
                val comments = SocialRepository.getCardComments(socialId)
                if (comments == null) {
                    val messageQueue = MessageQueue
                    messageQueue.showAlertRes(
                        R.string.error_oops_title,
                        R.string.error_social_loading_comments,
                        R.string.yes_text,
                        action1 = { loadCommentsAndReplies(newReplyLoaded, commentsLoaded) },
                        action2TitleResId = R.string.no_text,
                        action2 = {},
                        dismiss = {}
                    )
                    // On failure only the alert appears; commentsLoaded is not called, so the UI
                    // keeps its current state until a retry.
                    return@launch
                }

                this@AppSocialFieldViewModel.comments.value = comments
                this@AppSocialFieldViewModel.commentsCount.value = comments!!.size

                val deferreds: MutableList<Deferred<Unit?>> = mutableListOf()

                comments.indices.forEach { idx ->
                    val c = comments[idx]
                    // Top-level comments with no language code never count as foreign.
                    if (c.languageCode != null && c.languageCode != AppUtils.getLanguage()) {
                        hasForeignComments = true
                    }
                    if (c.repliesCount > 0) {
                        // A failed reply fetch yields null and is skipped, so that comment keeps
                        // its previous replies and the other fetches go on.
                        deferreds.add(   async {
                            val r = SocialRepository.getCommentReplies(c.commentId)
                            r?.let { replies ->
                                replies.forEach { reply ->
                                    reply.replies = null
                                    // Back-links each reply to its parent; deleteComment relies on
                                    // this to find the list to remove a reply from.
                                    reply.parentComment = c
                                    c.replies = replies
                                    // Unlike top-level comments, a reply with no language code is
                                    // not excluded from this check.
                                    if (reply.languageCode != AppUtils.getLanguage())
                                        hasForeignComments = true
                                    newReplyLoaded?.invoke(idx)
                                }
                            }
                        })
                    }
                }

                deferreds.forEach { d -> d.await() }

                commentsLoaded?.invoke()
            }
        }
    }

    /**
     * Only ever set to true here, so once a foreign comment or reply is seen the flag stays set
     * for the life of this view model.
     */
    var hasForeignComments = false

    /**
     * Appends a draft at the end of the list and raises the count before the server answers. On
     * success the draft keeps its place and only gets the server id; on failure it is removed from
     * the position it was inserted at, the count goes back down and commentPostFailed gets that
     * position. No alert is shown for this failure.
     */
    fun postCommentOnCard(commentBody: String, commentInsertedAt: ((commentPosition: Int) -> Unit)?,
                          commentPostFailed: ((position: Int) -> Unit)?) {
        if (!::socialId.isInitialized) return@postCommentOnCard

        val tempComment = Comment.createDraft(commentBody)
        val commentPosition = insertComment(tempComment, comments.value!!.size)
        val tempCommentsSum = commentsCount.value!! + 1
        commentsCount.value = tempCommentsSum
        saveCommentsCount(tempCommentsSum)

        commentInsertedAt?.invoke(commentPosition)

        viewModelScope.launch {
            val newCommentId = SocialRepository.postComment(socialId, commentBody)
            if (newCommentId != null) {
                tempComment.commentId = newCommentId
                requestState.trackCommentPublished(true)
            } else {
                requestState.trackCommentPublished(false)
                removeComment(commentPosition)
                commentsCount.value = tempCommentsSum - 1
                saveCommentsCount(tempCommentsSum - 1)
                commentPostFailed?.invoke(commentPosition)
            }
        }
    }

    /**
     * commentIdx indexes the top-level list, and the parent's replies list must already be
     * non-null or the assertion below throws. The reply is appended at the end; the UI gets no
     * callback, and only the parent's repliesCount changes, not the card metadata.
     */
    fun postReplyOnComment(replyBody: String, commentIdx: Int) {
        if (!::socialId.isInitialized) return@postReplyOnComment

        val parent = comments.value?.get(commentIdx) ?: return
        val tempReply = Comment.createReply(replyBody, parent)
        val replyIdx = insertReply(parent, tempReply, parent.replies!!.size)

        parent.repliesCount = parent.repliesCount + 1

        viewModelScope.launch {
            val newReplyId = SocialRepository.postReplyOnComment(replyBody, parent.commentId)
            if (newReplyId != null) {
                tempReply.commentId = newReplyId
                requestState.trackCommentPublished(true)
            } else {
                requestState.trackCommentPublished(false)
                removeReplyFromComment(parent, replyIdx)
                parent.repliesCount = parent.repliesCount - 1

                val messageQueue = MessageQueue
                messageQueue.showAlertRes(
                    R.string.error_oops_title,
                    R.string.error_social_posting_reply,
                    R.string.yes_text,
                    action1 = { postReplyOnComment(replyBody, commentIdx) },
                    action2TitleResId = R.string.no_text,
                    action2 = {},
                    dismiss = {}
                )
            }
        }
    }


    /**
     * Translates top-level comments in one request, then each comment's loaded replies
     * concurrently. Only a failed top-level request calls failed; a failed reply request leaves
     * those replies untranslated, yet translated is still set and the callback still runs. If
     * there is no comments list, neither callback runs. The parameter shadows the property, hence
     * the qualified assignment below.
     */
    fun translateCommentsAndReplies(locale: String, translated: (() -> Unit)?, failed: (() -> Unit)?) {
        if (!::socialId.isInitialized) return@translateCommentsAndReplies

        viewModelScope.launch {
            val commentTranslations = SocialRepository.translateComments(socialId, locale)
            if (commentTranslations == null) {
                failed?.invoke()
                return@launch
            }

            val currentComments = comments.value
            if (currentComments == null) return@launch

            fillInTranslations(currentComments, commentTranslations)

            val deferreds = mutableListOf<Deferred<Unit>>()
            currentComments.forEach { comment ->
                if (comment.repliesCount > 0) {
                    deferreds.add(async {
                        val replies = comment.replies ?: return@async
                        val replyTranslations =
                            SocialRepository.translateReplies(socialId, locale, comment.commentId)
                        if (replyTranslations != null) {
                            fillInTranslations(replies, replyTranslations)
                        }
                    })
                }
            }
            deferreds.forEach { it.await() }

            this@AppSocialFieldViewModel.translated = true
            translated?.invoke()
        }
    }


    /**
     * Flips hasLiked before the request, so the request carries the new state: 2 likes and not
     * liked becomes 3 and liked, and on failure goes back to 2 and not liked with the added like
     * removed again. Unlike card likes, this does not require socialId, ignores the display mode
     * and writes no metadata.
     */
    fun updateCommentLikeStatus(comment: Comment, likeUButtonPressed: (() -> Unit)?, likeUButtonFailed: (() -> Unit)?) {
        val commentLikesCount = comment.likesCount
        val commentLikedByUser = comment.hasLiked
        comment.hasLiked = !commentLikedByUser

        if (commentLikedByUser) {
            comment.likesCount = commentLikesCount - 1
            removeLikeFromComment(comment)
        } else {
            comment.likesCount = commentLikesCount + 1
            addLikeToComment(comment)
        }

        likeUButtonPressed?.invoke()

        viewModelScope.launch {
            val result = SocialRepository.toggleCommentLike(comment.commentId, comment.hasLiked)
            if (!result) {
                requestState.trackLikeButtonTap(false)

                comment.hasLiked = commentLikedByUser
                comment.likesCount = commentLikesCount
                if (commentLikedByUser) {
                    addLikeToComment(comment)
                }
                else {
                    removeLikeFromComment(comment)
                }
                likeUButtonFailed?.invoke()
            }
            else {
                requestState.trackLikeButtonTap(true)
            }
        }
    }
}
