package com.prilavik.one.pushsettings

/**
 * Represents the API paths for push notifications settings.
 */
object SubscriptionPaths{
    /**
     * The category segment is the enum ordinal, e.g. CommentOnMyCard gives profile/subscribe/1/2.
     */
    val commentOnMyCardPath : String = "profile/subscribe/${PushCategory.CommentOnMyCard.ordinal}/2"
    val chatMessagePath : String = "profile/subscribe/${PushCategory.ChatMessage.ordinal}/2"
    val mentionPath : String = "profile/subscribe/${PushCategory.Mention.ordinal}/2"
}
