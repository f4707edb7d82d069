package com.prilavik.one.chat.model

/**
 * The name the profile screen uses for a conversation to create.
 */
typealias Conversation = PrilavikConversation
