/*
 * Sends social control events straight to App Center Analytics, each with a fixed event name and a
 * property map whose se_category is SocialControl and se_action is Click. Only the
 * comment-published and like events take a success flag, which picks a status of success or
 * failure. The other properties stay the same in both branches.
 */
package com.prilavik.one.tracking

import com.microsoft.appcenter.analytics.Analytics

class SocialEventTracker {
    fun trackCommentButtonTap() {
        Analytics.trackEvent("CommentButtonTap",
            mapOf("se_action" to "Click",
                "se_label" to "commentButton",
                "se_category" to "SocialControl" ))
    }
    /**
     * The label is empty here, while every other event names its control.
     */
    fun trackCommentPublished(success: Boolean) {
        if (success) {
        Analytics.trackEvent("CommentPublished",
            mapOf("status" to "success",
                "se_action" to "Click",
                "se_label" to "",
                "se_category" to "SocialControl"))
        } else {
            Analytics.trackEvent("CommentPublished",
                mapOf("status" to "failure",
                    "se_action" to "Click",
                    "se_label" to "",
                    "se_category" to "SocialControl"))
        }
    }

    fun trackLikeButtonTap(success: Boolean) {
        if (success) {
        Analytics.trackEvent("LikeButtonTap",
            mapOf("status" to "success",
                "se_action" to "Click",
                "se_label" to "likeButton",
                "se_category" to "SocialControl"))
        } else {
            Analytics.trackEvent("LikeButtonTap",
                mapOf("status" to "failure",
                    "se_action" to "Click",
                    "se_label" to "likeButton",
                    "se_category" to "SocialControl"))
        }
    }

    fun trackProfileTap() {
        Analytics.trackEvent("ProfileTap",
            mapOf("se_action" to "Click",
                "se_label" to "profile",
                "se_category" to "SocialControl"))
    }

    /**
     * Uses the label openLikesView, so it is told apart from ProfileTap by label as well as by
     * event name.
     */
    fun trackProfileListTap() {
        Analytics.trackEvent("ProfileListTap",
            mapOf("se_action" to "Click",
                "se_label" to "openLikesView",
                "se_category" to "SocialControl"))
    }
}
