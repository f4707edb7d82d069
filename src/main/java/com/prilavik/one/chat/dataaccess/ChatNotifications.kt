package com.prilavik.one.chat.dataaccess

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.prilavik.one.PrilavikOne
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.services.PushListenerService

/**
 * The chat's live side: starts the Twilio client, hands typing and read state to it, and clears
 * chat notifications.
 */
object ChatNotifications {

    /**
     * Starts Twilio (or reuses the running client). The listener's onReady runs once chat is ready,
     * also when the client failed.
     */
    fun register(listener: SyncListener) {
        TwilioChatService.initialize(listener)
    }

    /**
     * Calls the listener's onReady once chat is ready; a screen opened before the chat list (a
     * push, a link) starts Twilio this way.
     */
    fun registerListener(listener: SyncListener) {
        TwilioChatService.initialize(listener)
    }

    /**
     * Removes the chat notifications still shown. They are posted under random keys, so the
     * channel's cannot be told apart from the others.
     */
    fun clearNotifications(channelKey: String?) {
        AppLogger.logWarning("clearNotifications: $channelKey", tag = "ChatNotifications")
        // Notification channels (and so the chat channel) exist from Android 8 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = PrilavikOne.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.activeNotifications
            .filter { it.notification.channelId == PushListenerService.CHAT_CHANNEL_ID }
            .forEach { manager.cancel(it.tag, it.id) }
    }

    /** Tells the channel's other members that the user is typing. */
    fun publish(channelKey: String?) {
        channelKey?.let { TwilioChatService.startTyping(it) }
    }

    /** Marks the channel read up to this message index. */
    fun updateLastRead(channelKey: String?, index: Long) {
        channelKey?.let { TwilioChatService.setLastConsumedIndex(it, index) }
    }
}
