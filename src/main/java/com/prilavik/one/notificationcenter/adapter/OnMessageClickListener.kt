/*
 * Callback contract through which a tapped notification message is handed back.
 */
package com.prilavik.one.notificationcenter.adapter

import com.prilavik.one.notificationcenter.model.NotificationCenterMessage

interface OnMessageClickListener {
    fun onMessageClick(message: NotificationCenterMessage)
}
