/*
 * Maps a chat channel to its numeric id rendered as a string.
 */
package com.prilavik.one.chat.dataaccess

import com.prilavik.one.chat.model.ChatChannel

object ChannelIdSelector : (ChatChannel) -> String {
    override fun invoke(it: ChatChannel) = it.id.toString()

}
