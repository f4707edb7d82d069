/*
 * Exposes the shared chat channel LiveData to the UI, and registers the chat service whenever an
 * instance is created.
 */
package com.prilavik.one.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilavik.one.chat.dataaccess.PrilavikChatService
import com.prilavik.one.chat.model.ChatChannel
import com.prilavik.one.common.usage.AppState

internal class ChatListViewModel : ViewModel() {

    private val liveChats: LiveData<List<ChatChannel>?> =
        PrilavikChatService.channelsLiveData

    val chats: LiveData<List<ChatChannel>?>
        get() = liveChats

    val unreadCount: LiveData<Int?> = AppState.getTintColor()

    init {
        PrilavikChatService.register()
    }
}
