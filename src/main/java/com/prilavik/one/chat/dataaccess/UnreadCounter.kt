package com.prilavik.one.chat.dataaccess

import androidx.lifecycle.MutableLiveData

/**
 * The total of unread chat messages over all channels: the value the chat tab's badge follows.
 */
object UnreadCounter {
    val unreadCount: MutableLiveData<Int> = ChatStateHolder.integerData
}
