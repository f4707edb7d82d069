/*
 * Builds request paths for the comments and likes endpoints, sends them through HttpHelper with
 * the NEW API version, and turns the replies into Comment, Like, id or translation-map values.
 * Reads choose their parser by result type: ArrayResult for comment lists and translations, and a
 * JsonResult holding a "Likes" array for likes. Any other result yields null, so null marks a
 * failed call, while an empty list means the request succeeded. Writes return the HTTP success
 * flag, or a Long id parsed from the response data. The object keeps no fields, so calls do not
 * depend on each other or on their order.
 */
package com.prilavik.one.social.dataaccess

import com.prilavik.one.common.network.ArrayResult
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.network.RemoteApi
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.social.Comment
import com.prilavik.one.social.Like
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Handles communication with the Comments/Likes Social API
 */
internal object SocialRepository {

    /**
     * Maps each element's "Id" to its "Comment" text; if an Id repeats, the later element's text
     * wins. getLong and getString throw JSONException when a key is missing, and that exception
     * reaches the translate callers.
     */
    private fun translationsFromJson(array: JSONArray): Map<Long, String> {
        val translations = HashMap<Long, String>(array.length())
        array.forEach { jsonObject ->
            val id = jsonObject.getLong("Id")
            val translation = jsonObject.getString("Comment")
            translations[id] = translation
        }
        return translations
    }

    suspend fun deleteComment(commentId: Long): Boolean {
        val legacyPath = String.format(Locale.ENGLISH, "corpComm/comment/delete/%s", commentId)
        val response = HttpHelper.postWithApiVersion(
            legacyPath,
            apiVersion = RemoteApi.ApiVersion.NEW)
        // The result is true only when a response exists and reports success; a missing response
        // gives false.
        return response.response?.isSuccessful == true
    }

    suspend fun getCardComments(cardId: String): List<Comment>? {
        val path = String.format(Locale.ENGLISH, "corpComm/GetComments/%s", cardId)
        val response = HttpHelper.get(path, RemoteApi.ApiVersion.NEW)
        // Any non-array result returns null. An empty array returns an empty list, so callers can
        // tell a failure from a card with no comments.
        if (response is ArrayResult) {
            val jsonArray = response.data
            val comments = ArrayList<Comment>(jsonArray.length())
            jsonArray.forEach { commentJSON ->
                comments.add(Comment.CommentFactory.fromJson(commentJSON))
            }
            return comments
        }

        return null
    }

    suspend fun getCardLikes(cardId: String): List<Like>? {
        val firstRecord = 1
        val lastRecord = 500
        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is; card "abc" gives
        // "corpComm/GetLikesPaged/abc/1/500". Only records 1 to 500 are requested.
        val path = String.format(Locale.ENGLISH, "corpComm/GetLikesPaged/%s/%d/%d",
                cardId, firstRecord, lastRecord)
        val response = HttpHelper.get(path, RemoteApi.ApiVersion.NEW)
        if (response is JsonResult) {
            // optJSONArray gives null when "Likes" is absent or is not an array. That case falls
            // through to the null return, not to an empty list.
            val likesArray = response.data.optJSONArray("Likes")
            if (likesArray != null) {
                val likes = ArrayList<Like>(likesArray.length())
                likesArray.forEach { likeJSON ->
                    likes.add(Like.LikeFactory.fromJson(likeJSON))
                }
                return likes
            }
        }

        return null
    }

    suspend fun getCommentLikes(commentId: Long): List<Like>? {
        // Unlike the card variant, this path carries no record range.
        val path = String.format(Locale.ENGLISH, "corpComm/GetLikes/comment/%s", commentId)
        val response = HttpHelper.get(path, RemoteApi.ApiVersion.NEW)
        if (response is JsonResult) {
            val likesArray = response.data.optJSONArray("Likes")
            if (likesArray != null) {
                val likes = ArrayList<Like>(likesArray.length())
                likesArray.forEach { likeJSON ->
                    likes.add(Like.LikeFactory.fromJson(likeJSON))
                }
                return likes
            }
        }

        return null
    }

    suspend fun getCommentReplies(commentId: Long): List<Comment>? {
        val path = String.format(Locale.ENGLISH, "corpComm/GetReplies/%s", commentId)
        val response = HttpHelper.get(path, RemoteApi.ApiVersion.NEW)
        if (response is ArrayResult) {
            val jsonArray = response.data
            val comments = ArrayList<Comment>(jsonArray.length())
            jsonArray.forEach { commentJSON ->
                comments.add(Comment.CommentFactory.fromJson(commentJSON))
            }
            return comments
        }

        return null
    }

    /**
     * @return Comment id or null in case of failure
     */
    suspend fun postComment(cardId: String, text: String): Long? {
        val path = String.format(Locale.ENGLISH, "corpComm/comment/%s", cardId)
        // quote wraps the text in double quotes and escapes it, so the body is a JSON string
        // literal; the text Hi "x" is sent as "Hi \"x\"".
        val body = JSONObject.quote(text)
        val response = HttpHelper.postWithApiVersion(path, body, RemoteApi.ApiVersion.NEW)
        val responseData = response.data
        if (response.response?.isSuccessful == true && responseData != null) {
            // The new id is read from the data's string form, so data 12345 gives 12345L.
            // Non-numeric data gives null even when the request succeeded.
            return responseData.toString().toLongOrNull()
        }
        return null
    }

    /**
     * @return New reply comment id or null in case of failure
     */
    suspend fun postReplyOnComment(text: String, commentId: Long): Long? {
        // The text comes before the id here, the reverse of postComment's order, so positional
        // calls must not be swapped.
        val path = String.format(Locale.ENGLISH, "corpComm/comment/reply/%s", commentId)
        val body = JSONObject.quote(text)
        val response = HttpHelper.postWithApiVersion(path, body, RemoteApi.ApiVersion.NEW)
        val responseData = response.data
        if (response.response?.isSuccessful == true && responseData != null) {
            return responseData.toString().toLongOrNull()
        }
        return null
    }

    suspend fun toggleCardLike(cardId: String, like: Boolean): Boolean {
        // true selects the like path and false the unlike path; toggleCardLike("7", false) posts
        // to corpComm/unlike/7.
        val path = when (like) {
            true -> String.format(Locale.ENGLISH, "corpComm/like/%s", cardId)
            false -> String.format(Locale.ENGLISH, "corpComm/unlike/%s", cardId)
        }
        val response = HttpHelper.postWithApiVersion(path, apiVersion = RemoteApi.ApiVersion.NEW)
        return response.response?.isSuccessful == true
    }

    suspend fun toggleCommentLike(commentId: Long, like: Boolean): Boolean {
        val path = when (like) {
            true -> String.format(Locale.ENGLISH, "corpComm/like/comment/%s", commentId)
            false -> String.format(Locale.ENGLISH, "corpComm/unlike/comment/%s", commentId)
        }
        val response = HttpHelper.postWithApiVersion(path, apiVersion = RemoteApi.ApiVersion.NEW)
        return response.response?.isSuccessful == true
    }

    suspend fun translateComments(cardId: String, languageCode: String): Map<Long, String>? {
        val firstRecord = 1
        val lastRecord = 500
        // The range comes before the card id and language, as in
        // "corpComm/TranslateComments/1/500/abc/de". languageCode is inserted as given, with no
        // validation.
        val translationPath = String.format(Locale.ENGLISH,"corpComm/TranslateComments/%d/%d/%s/%s",
                firstRecord, lastRecord, cardId, languageCode)
        val response = HttpHelper.get(translationPath, RemoteApi.ApiVersion.NEW)
        // Translations are keyed by comment id, so callers can match each text to the comments
        // already loaded.
        if (response is ArrayResult) {
            return translationsFromJson(response.data)
        }

        return null
    }

    suspend fun translateReplies(
            cardId: String, languageCode: String, commentId: Long): Map<Long, String>? {
        val firstRecord = 1
        val lastRecord = 500
        // The same layout as comment translation, with the parent comment id appended last.
        val translationPath = String.format(Locale.ENGLISH, "corpComm/TranslateReplies/%d/%d/%s/%s/%s",
                firstRecord, lastRecord, cardId, languageCode, commentId)
        val response = HttpHelper.get(translationPath, RemoteApi.ApiVersion.NEW)
        if (response is ArrayResult) {
            return translationsFromJson(response.data)
        }

        return null
    }

}
