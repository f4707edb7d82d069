package com.prilavik.one.chat.dataaccess

import androidx.lifecycle.MutableLiveData

/**
 * The total of unread chat messages over all channels, for the chat tab's badge.
 */
object UnreadCounter {
    val unreadCount = MutableLiveData<Int>()
}
