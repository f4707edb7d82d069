package com.prilavik.one.chat.view.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered while a new conversation is being made: marks a chat push as handled, so no
 * notification interrupts the screen.
 */
class CreateConversationNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        getResultExtras(true).putByte("com.prilavik.one.EXTRA_PROCESSED", 1)
    }
}
