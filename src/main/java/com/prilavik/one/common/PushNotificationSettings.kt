package com.prilavik.one.common

/**
 * The user's push subscriptions per category, kept on the back end and cached locally.
 */
interface PushNotificationSettings {
    suspend fun refresh()
    suspend fun toggleCommentOnMyCard(enabled: Boolean)
    suspend fun toggleChatMessage(enabled: Boolean)
    suspend fun toggleMention(enabled: Boolean)
    fun isCommentsEnabled(): Boolean
    fun isChatEnabled(): Boolean
    fun isMentionEnabled(): Boolean
}
