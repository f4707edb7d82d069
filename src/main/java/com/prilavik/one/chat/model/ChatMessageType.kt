/*
 * Message kinds whose ordinals ChatMessage.fromJson matches against Type, so their order matters.
 */
package com.prilavik.one.chat.model

enum class ChatMessageType {
    Normal,
    Info
}
