/*
 * Turns Firebase push messages into system notifications and applies the badge count they carry.
 * onMessageReceived takes the text from "body" or "alert" and passes it to handleMessage. For chat
 * messages (MessageType "3"), handleMessage sends an ordered broadcast and shows a notification
 * only if no receiver marked the message processed. For any other message, it builds an intent
 * that opens a card, or falls back to LoginActivity. showNotification takes a request code from
 * NotificationState, and on Android O and later it calls ensureChannel first so the channel exists
 * before the builder uses it.
 */
package com.prilavik.one.services

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilavik.one.activities.PushActivity
import com.prilavik.one.audio.services.AppResourceResolver
import com.prilavik.one.cards.view.ui.CardDetailActivity
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.PushNotificationUtils
import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.notificationcenter.NotificationCenterService
import com.prilavik.one.utils.TargetScreen
import me.leolin.shortcutbadger.ShortcutBadger
import java.util.Random

class PushListenerService : FirebaseMessagingService() {
    /**
     * Returns the id of the channel for the given type and creates the channel only when the
     * manager does not have it yet; every type other than chat maps to the general channel.
     * Because an existing channel is returned early, later changes to its name, light, vibration
     * or sound never reach devices where the channel already exists.
     */
    private fun ensureChannel(channelType: Int, manager: NotificationManager): String {
        val channelId: String
        val channelName: String
        val channelDescription: String
        when (channelType) {
            CHANNEL_TYPE_CHAT -> {
                val chatChannelId = CHAT_CHANNEL_ID
                channelId = chatChannelId
                channelName = "Chat"
                channelDescription = "Chat notifications"

                if (manager.getNotificationChannel(chatChannelId) != null) {
                    return chatChannelId
                }

            }
            else -> {
                val generalChannelId = GENERAL_CHANNEL_ID
                channelId = generalChannelId
                channelName = "Cards"
                channelDescription = "Card notifications (new cards or comments)"

                if (manager.getNotificationChannel(generalChannelId) != null) {
                    return generalChannelId
                }

                // This deletion runs only on the path that creates the general channel, so it
                // happens once, not on every notification.
                manager.deleteNotificationChannel(REGULAR_CHANNEL_ID)
            }
        }

        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = channelDescription
            enableLights(true)
            // The light falls back to white when the primary color value is null.
            lightColor = AppState.getPrimaryColor().value ?: Color.WHITE
            enableVibration(true)
            // In the pattern, values alternate between off and on times in milliseconds: 0 off,
            // 100 on, 100 off, 100 on. The pre-O path in showNotification sets the same pattern on
            // the builder.
            vibrationPattern = NotificationState.vibrationPattern
        }
        val attributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        val sound =
            Uri.parse("android.resource://$packageName/2131820575")
        channel.setSound(sound, attributes)
        manager.createNotificationChannel(channel)

        return channelId
    }

    // Returns the last part of the url that parses to a long, or null.
    private fun parseChannelId(url: String?): Long? {
        // The return inside the lambda leaves parseChannelId itself. For example, "a/b/42/x"
        // reverses to x, 42, b, a and yields 42. A null url, or one with no numeric part, is
        // logged and gives null.
        url?.split("/")?.reversed()?.forEach { pathPart ->
            pathPart.toLongOrNull()?.let { return it }
        }
        AppLogger.logInfo(
            "Could not get channel Id from url $url.",
            tag = TAG
        )
        return null
    }

    private fun handleMessage(message: String, screen: TargetScreen, data: Map<String, String>) {
        val messageType = data["MessageType"]
        val title = data["title"]
        // Only a MessageType of exactly "3" takes the chat path; a missing or different type goes
        // to the card path.
        if (!messageType.isNullOrEmpty() && messageType == "3") {
            val channelId = parseChannelId(data["Url"])
            // If we cannot get a channelId from "Url", bail early
            if (channelId == null) {
                return
            }

            // A receiver that handled the chat message marks it in the result extras;
            // otherwise a notification opening the conversation is shown.
            sendOrderedBroadcast(Intent("com.prilavik.one.CHAT_NOTIFICATION_RECEIVED"),
                null,
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Passing false means no empty Bundle is created, so null here means no
                        // earlier receiver set result extras.
                        val result = getResultExtras(false)

                        if (result == null ||
                            result.getByte("com.prilavik.one.EXTRA_PROCESSED") != 1.toByte()
                        ) {
                            val pushIntent =
                                Intent(this@PushListenerService, ConversationActivity::class.java)

                            pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            pushIntent.action = "com.prilavik.one.CHAT_NOTIFICATION_RECEIVED"
                            pushIntent.putExtra("com.prilavik.one.EXTRA_CHANNEL_ID", channelId)

                            showNotification(message, title, pushIntent, channelType = CHANNEL_TYPE_CHAT)
                        }
                    }
                },
                null,
                Activity.RESULT_OK,
                null,
                null)
        } else {
            //Push notification should open a Card
            val cardDefinitionId = data["AppId"]
            val cardId = data["CardId"]
            // A card notification needs both ids and a CardId other than "0"; otherwise the
            // LoginActivity default is used.
            if (!cardDefinitionId.isNullOrEmpty() && !cardId.isNullOrEmpty() && cardId != "0") {
                val cardIdVal = cardId.toLong()

                // Only DetailsScreen opens the card detail directly; every other target screen
                // goes through PushActivity.
                val activityClass = when (screen) {
                    TargetScreen.DetailsScreen -> CardDetailActivity::class.java
                    else -> PushActivity::class.java
                }

                val pushIntent =
                    Intent(this, activityClass).apply {
                        // Random suffix keeps the action unique per notification
                        action = "$cardIdVal${Math.random()}"
                        putExtra("com.prilavik.one.extra.IS_FROM_NOTIFICATION", true)
                        putExtra("com.prilavik.one.Card.EXTRA_CARD_DEFINITION_ID", cardDefinitionId)
                        putExtra("com.prilavik.one.Card.EXTRA_CARD_ID", cardIdVal)
                    }

                // The card id becomes the notify key, so a second push for the same card replaces
                // the earlier notification. For example, CardId "1234" gives key 1234L, whose
                // hashCode is 1234.
                showNotification(
                    message,
                    title,
                    pushIntent,
                    cardIdVal,
                    CHANNEL_TYPE_GENERAL
                )
            } else {
                // Give the default Login activity in all other cases
                showNotification(message, title)
            }
        }
    }

    private fun showNotification(
        message: String,
        title: String?,
        pushIntent: Intent = Intent(this, LoginActivity::class.java),
        notificationKey: Long = Random().nextLong(),
        channelType: Int = CHANNEL_TYPE_GENERAL
    ) {
        // The current counter value is taken and the counter is then incremented. The value serves
        // as the PendingIntent request code. Chat intents differ only in their extras, so without
        // distinct codes FLAG_UPDATE_CURRENT would overwrite the channel id in an earlier
        // notification's intent. The counter restarts at 0 with the process.
        val id = NotificationState.notificationId.also {
            NotificationState.notificationId++ }

        val pendingIntent = PendingIntent.getActivity(
            this, id, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val imgBitmap = BitmapFactory.decodeResource(
            resources,
            AppResourceResolver.getLauncherIconResId()
        )

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder: NotificationCompat.Builder
        // Before O there are no channels, so vibration is set on the builder; from O onward the
        // channel controls it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notificationBuilder = NotificationCompat.Builder(this)
            notificationBuilder.setVibrate(NotificationState.vibrationPattern)
        } else {
            val chanId = ensureChannel(channelType, mNotificationManager)
            notificationBuilder = NotificationCompat.Builder(this, chanId)
        }
        notificationBuilder.setLargeIcon(imgBitmap)
        notificationBuilder.setSmallIcon(AppResourceResolver.getNotificationIconResId())
        notificationBuilder.setColor(AppState.getPrimaryColor().value ?: 0)
        notificationBuilder.setContentTitle(getString(AppResourceResolver.getAppNameResId()))
        val bigtext = NotificationCompat.BigTextStyle()
        bigtext.bigText(message)
        notificationBuilder.setStyle(bigtext)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(message)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(pendingIntent)
        // The visible notification is keyed by notificationKey's hash, not by the request code. A
        // random key (the default) gives each such notification its own slot.
        mNotificationManager.notify(notificationKey.hashCode(), notificationBuilder.build())
    }

    /**
     * NotificationCenterService.refresh runs for every message, including ones that end up showing
     * nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.logError("Incoming push notification received.", tag = TAG)
        NotificationCenterService.refresh()
        val data = remoteMessage.data
        AppLogger.logWarning("Push Notification Received: $data", tag = TAG)
        val alert = data["body"]
        // A missing "Screen" value is treated as index 0.
        val targetScreenIndex = data["Screen"]?.toInt() ?: 0
        val screen = TargetScreen.fromIndex(targetScreenIndex)
        // "body" takes precedence over "alert". If both are missing, no notification is shown, but
        // the badge below is still applied.
        if (alert != null) {
            handleMessage(alert, screen, data)
        } else {
            val localizedAlert = data["alert"]
            if (localizedAlert != null) {
                handleMessage(localizedAlert, screen, data)
            }
        }

        // The badge count is applied independently of whether a notification was shown.
        val badgeCount = data["BadgeCount"]
        if (badgeCount != null) {
            val count = badgeCount.toInt()
            ShortcutBadger.applyCount(this, count)
        }
    }

    override fun onNewToken(token: String) {
        // The token argument is not used here; PushNotificationUtils handles the refresh.
        PushNotificationUtils.requestTokenRefresh()
    }

    companion object {
        private const val TAG = "PushListenerService"

        // Channel types: Chat for chat, General for everything else.
        const val CHANNEL_TYPE_GENERAL = 0
        /**
         * Only CHANNEL_TYPE_CHAT selects the chat channel in ensureChannel; any other value gets
         * the general channel.
         */
        const val CHANNEL_TYPE_CHAT = 1

        const val GENERAL_CHANNEL_ID = "com.prilavik.one.GENERAL_CHANNEL_ID"
        const val CHAT_CHANNEL_ID = "com.prilavik.one.CHAT_CHANNEL_ID"

        // Older channel, deleted when the general channel is created.
        const val REGULAR_CHANNEL_ID = "com.prilavik.one.REGULAR_CHANNEL_ID"
    }
}
