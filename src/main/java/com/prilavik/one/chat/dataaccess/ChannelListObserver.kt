/*
 * Reacts to each new list of Twilio channels by comparing it with
 * PrilavikChatService.cachedChannels. Channels that disappeared lose their listeners and their
 * ChatChannel entry. New channels are fetched by id in a coroutine and added on the main thread.
 * The cached list and the LiveData are then replaced, and a null input empties the cache and sets
 * the LiveData to null.
 */
package com.prilavik.one.chat.dataaccess

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.chat.model.ChatChannel
import com.prilavik.one.logging.AppLogger
import com.twilio.chat.Channel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps PrilavikChatService's cachedChannels and channelsLiveData in step with each new Twilio
 * channel list.
 */
object ChannelListObserver : Observer<List<Channel>?> {
    override fun onChanged(t: List<Channel>?) {
        updateChannels(t)
    }

    /**
     * Updates the channel LiveData by merging the list of Twilio channels with the old list.
     */
    private fun updateChannels(twilioChannels: List<Channel>?) {
        // Starts from a mutable copy of the current LiveData list, or from an empty list when the
        // LiveData holds null.
        val channels = PrilavikChatService.channelsLiveData.value?.toMutableList() ?: mutableListOf()

        // minus compares Channel objects with equals, so every cached channel counts as removed
        // when the input is null.
        val removed = PrilavikChatService.cachedChannels.minus(twilioChannels ?: emptyList())
        removed.forEach { removedChannel ->
            removedChannel.removeAllListeners()
            // Matches the Twilio sid against ChatChannel.key and removes only the first match.
            channels.firstOrNull { chatChannel -> chatChannel.key == removedChannel.sid }?.also { channels.remove(it) }
        }

        val added = twilioChannels?.minus(PrilavikChatService.cachedChannels)
        added?.forEach {
            val id = try {
                // A missing ChannelId, or a null jsonObject, gives 0, which still passes the id >=
                // 0 check below.
                it.attributes.jsonObject?.optLong("ChannelId") ?: 0L
            } catch (e: NullPointerException) {
                AppLogger.logInfo("This shouldn't happen!! content was: ${added.joinToString { channel -> channel.sid }}", e, "PrilavikChatService")
                // Skip channels whose attributes can't be read
                return@forEach
            }
            // The channel isn't in the current list yet
            if (id >= 0L && channels.firstOrNull { channel -> channel.id == id } == null) {
                // The fetched channel is added later through addChannel on Main, so the list
                // published below does not yet contain it.
                GlobalScope.launch {
                    val channel = PrilavikChatService.getChannel(id).channel ?: return@launch
                    withContext(Dispatchers.Main) { PrilavikChatService.addChannel(channel) }
                }
            }
        }

        AppLogger.logWarning("twilioChannels In: ${twilioChannels?.size} twilioChannels: ${PrilavikChatService.cachedChannels.size} added: ${added?.size} removed: ${removed.size}", tag = "PrilavikChatService")
        // A null input is published as a null list, not as an empty one.
        if (twilioChannels == null) {
            PrilavikChatService.cachedChannels = listOf()
            (PrilavikChatService.channelsLiveData as MutableLiveData<List<ChatChannel>>).value = null
        } else {
            PrilavikChatService.cachedChannels = twilioChannels.toList()
            (PrilavikChatService.channelsLiveData as MutableLiveData<List<ChatChannel>>).value = channels
        }
    }


}
