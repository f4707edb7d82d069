package com.prilavik.one.chat.view.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered while a conversation is in front: marks a chat push as handled, so no notification
 * is posted for it; the open conversation gets the message live.
 */
class ConversationNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        getResultExtras(true).putByte("com.prilavik.one.EXTRA_PROCESSED", 1)
    }
}
