/*
 * Entry names key the fetched JSON flags, and ordinals build the subscribe paths, so the entry
 * order matters.
 */
package com.prilavik.one.pushsettings

enum class PushCategory{
    Default,
    CommentOnMyCard,
    CommentAfterMyComment,
    ChatMessage,
    Mention
}
