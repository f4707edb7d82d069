package com.prilavik.one.chat.actors

import com.prilavik.one.chat.model.ChatChannel

/**
 * Set on every channel row binding; may be null.
 */
interface ChannelClickListener {
    fun onChannelSelected(channel: ChatChannel)
}
