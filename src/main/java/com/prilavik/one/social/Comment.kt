/*
 * Models a social comment or reply, built either from a server JSON object or locally as a draft
 * written by the current user. fromJson reads the id, text, language and counts, and hands the
 * same JSON object to SocialUser.fromJson for the author fields. Drafts keep commentId at -1,
 * start with zero counts and copy the body into localizedCommentBody. createReply builds a draft,
 * then sets replies to null, which isRepliesNotLoaded reports, and links the parent comment.
 * equals and hashCode compare every property, including likes, replies and the parent chain.
 */
package com.prilavik.one.social

import com.prilavik.one.common.usage.UserData
import com.prilavik.one.utils.StringUtils
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale

/**
 * likes and replies default to empty lists, while a null replies list is kept apart from an empty
 * one.
 */
class Comment(var commentId: Long = -1,
              val user: SocialUser,
              val commentBody: String?,
              var localizedCommentBody: String? = null,
              val languageCode: String?,
              var hasLiked: Boolean,
              var likesCount: Int,
              var repliesCount: Int,
              val timestamp: String,

              var likes: List<Like> = ArrayList(),
              var replies: List<Comment>? = ArrayList(),

              var parentComment: Comment? = null
) {

	/**
	 * Only null counts as not loaded, so a comment parsed with fromJson, whose replies stay an
	 * empty list, reports false.
	 */
	val isRepliesNotLoaded get() = replies == null

    /**
     * UserData.userId is nullable, so while it is null no comment counts as the user's own.
     */
    val isOwnComment get() = user.userId == UserData.userId

    companion object CommentFactory {
        /**
         * optLong and optInt give 0 when a key is missing, and isNull is true for a missing key or
         * JSON null, so Comment and LanguageCode become null in both cases; Timestamp uses
         * getString and throws JSONException when it is absent.
         */
        fun fromJson(jsonObject: JSONObject): Comment {
            return Comment(
                    commentId = jsonObject.optLong("Id"),
                    user = SocialUser.fromJson(jsonObject),
                    commentBody = if (jsonObject.isNull("Comment")) null else jsonObject.getString("Comment"),
                    localizedCommentBody = null,
                    languageCode = if (jsonObject.isNull("LanguageCode")) null else jsonObject.getString("LanguageCode"),
                    hasLiked = jsonObject.optBoolean("HasLiked"),
                    likesCount = jsonObject.optInt("LikeCount"),
                    repliesCount = jsonObject.optInt("ReplyCount"),
                    timestamp = jsonObject.getString("Timestamp")
            )
        }

        /**
         * SocialUser.currentUser throws if any UserData value is null; languageCode holds the
         * locale's display name, such as "English", not a short code.
         */
        fun createDraft(commentBody: String): Comment {
            return Comment(
                    user = SocialUser.currentUser(),
                    commentBody = commentBody,
                    localizedCommentBody = commentBody,
                    languageCode = Locale.getDefault().displayLanguage,
                    hasLiked = false,
                    likesCount = 0,
                    repliesCount = 0,
                    timestamp = StringUtils.formatUtcNow()
            )
        }

        /**
         * Setting replies to null makes isRepliesNotLoaded true for the new reply, and the parent
         * link takes part in its equals and hashCode.
         */
        fun createReply(commentBody: String, parentComment: Comment): Comment {
            return createDraft(commentBody).apply {
                replies = null
                this.parentComment = parentComment
            }
        }
    }

    /**
     * The parent comment is printed in full, so a reply's text also contains its parent's.
     */
    override fun toString(): String {
        return "Comment(id=$commentId, user=$user, commentBody=$commentBody, localizedCommentBody=$localizedCommentBody, languageCode=$languageCode, hasLiked=$hasLiked, likesCount=$likesCount, repliesCount=$repliesCount, timestamp=$timestamp, likes=$likes, replies=$replies, parentComment=$parentComment)"
    }

    /**
     * Structural equality over all fields; the parent is compared with its own equals, so the
     * whole chain up to the root is compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Comment) return false
        return commentId == other.commentId &&
                user == other.user &&
                commentBody == other.commentBody &&
                localizedCommentBody == other.localizedCommentBody &&
                languageCode == other.languageCode &&
                hasLiked == other.hasLiked &&
                likesCount == other.likesCount &&
                repliesCount == other.repliesCount &&
                timestamp == other.timestamp &&
                likes == other.likes &&
                replies == other.replies &&
                parentComment == other.parentComment
    }

    /**
     * Uses the usual 31-multiplier scheme with null counted as 0, over the same fields as equals,
     * so equal comments hash alike.
     */
    override fun hashCode(): Int {
        var result = commentId.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + (commentBody?.hashCode() ?: 0)
        result = 31 * result + (localizedCommentBody?.hashCode() ?: 0)
        result = 31 * result + (languageCode?.hashCode() ?: 0)
        result = 31 * result + (if (hasLiked) 1 else 0)
        result = 31 * result + likesCount
        result = 31 * result + repliesCount
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + likes.hashCode()
        result = 31 * result + (replies?.hashCode() ?: 0)
        result = 31 * result + (parentComment?.hashCode() ?: 0)
        return result
    }
}
