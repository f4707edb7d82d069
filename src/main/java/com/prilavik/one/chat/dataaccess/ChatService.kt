package com.prilavik.one.chat.dataaccess

import com.prilavik.one.chat.model.PrilavikConversation

/**
 * What screens outside the chat (a profile's new chat) and the settings screen ask of the chat
 * back end.
 */
object ChatService {

    /** Creates the channel and returns its id, 0 on failure. */
    suspend fun createConversation(conversation: PrilavikConversation): Long =
        PrilavikChatService.createConversation(conversation)

    /** Creates (or reopens) the one-to-one channel with this actor and returns its id, 0 on failure. */
    suspend fun createOneToOneConversation(actorId: Long): Long =
        PrilavikChatService.createOneToOneConversation(actorId)
}
