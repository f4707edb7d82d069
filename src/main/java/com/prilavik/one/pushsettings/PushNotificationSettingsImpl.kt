/*
 * Keeps the user's push subscription flags for comments on their cards, chat messages and mentions
 * in local preferences, mirroring the server. refresh reads all three flags from a GET response
 * and stores them. Each toggle posts the new value to that category's subscribe path and stores it
 * locally only when the server accepts it. Reads default to false until a value is stored.
 * Failures are logged and shown as toasts rather than thrown to callers.
 */
package com.prilavik.one.pushsettings

import android.content.SharedPreferences
import androidx.core.content.edit
import com.briribex.onemobile.telemetry.ErrorType
import com.briribex.onemobile.telemetry.InsightsLogger
import com.prilavik.one.common.PushNotificationSettings
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R
import com.prilavik.one.utils.SecurePreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import org.json.JSONException
import kotlin.coroutines.CoroutineContext

class PushNotificationSettingsImpl : PushNotificationSettings, CoroutineScope {

    private val scope = GlobalScope

    /**
     * The context comes from GlobalScope, so work launched through this object is not tied to any
     * lifecycle or cancelled with it.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {
        private const val PREF_KEY_PUSH_SETTINGS_COMMENTS =
            "com.prilavik.one.PREF_KEY_PUSH_SETTINGS_COMMENTS"
        private const val PREF_KEY_PUSH_SETTINGS_CHAT = "com.prilavik.one.PREF_KEY_PUSH_SETTINGS_CHAT"
        private const val PREF_KEY_PUSH_SETTINGS_MENTION = "com.prilavik.one.PREF_KEY_PUSH_SETTINGS_MENTION"
    }

    private val preferences: SharedPreferences = SecurePreferences.getUnencryptedView()

    private fun setChatEnabled(enabled: Boolean) {
        preferences.edit {
            putBoolean(PREF_KEY_PUSH_SETTINGS_CHAT, enabled)
        }
    }

    private fun setCommentsEnabled(enabled: Boolean) {
        preferences.edit {
            putBoolean(PREF_KEY_PUSH_SETTINGS_COMMENTS, enabled)
        }
    }

    private fun setMentionEnabled(enabled: Boolean) {
        preferences.edit {
            putBoolean(PREF_KEY_PUSH_SETTINGS_MENTION, enabled)
        }
    }

    // Fetches the user's push subscriptions from the back-end and stores them locally.
    override suspend fun refresh() {
        val response = HttpHelper.get("profile/subscribed/2")
        // Any non-JSON result shows the failure toast.
        if (response is JsonResult) {
            try {
                // getBoolean throws JSONException when the CommentOnMyCard or ChatMessage key is
                // missing or not a boolean, and then no flags are stored. optBoolean returns false
                // when Mention is absent, so a response without that key still succeeds.
                val commentsEnabled =
                    response.data.getBoolean(PushCategory.CommentOnMyCard.name)
                val chatEnabled = response.data.getBoolean(PushCategory.ChatMessage.name)
                val mentionEnabled =  response.data.optBoolean(PushCategory.Mention.name)
                // Each setter applies its own edit, and the block below then writes the same three
                // values together in a single edit.
                setCommentsEnabled(commentsEnabled)
                setChatEnabled(chatEnabled)
                setMentionEnabled(mentionEnabled)
                preferences.edit {
                    putBoolean(PREF_KEY_PUSH_SETTINGS_COMMENTS, commentsEnabled)
                    putBoolean(PREF_KEY_PUSH_SETTINGS_CHAT, chatEnabled)
                    putBoolean(PREF_KEY_PUSH_SETTINGS_MENTION, mentionEnabled)
                }
            } catch (e: JSONException) {
                // After a parse failure the stored flags keep their previous values, and no toast
                // is shown on this path.
                InsightsLogger.logError(
                    ErrorType.DATA_CONTRACT, e,
                    "Error while trying to parse chat/comment push settings"
                )
                AppLogger.logInfo("Error while trying to parse chat/comment push settings", e)
            }
        }else
            MessageQueue.showToastRes(R.string.toast_error_push_settings_call_failed)
    }

    override suspend fun toggleMention(enabled: Boolean) {
        // The local flag changes only after the server reports success, so a failed call leaves
        // the previous stored value.
        if(togglePushNotification(SubscriptionPaths.mentionPath,enabled))
            setMentionEnabled(enabled)
    }

    /**
     * The default of false means every category reads as disabled until refresh or a toggle stores
     * a value.
     */
    override fun isCommentsEnabled() = preferences.getBoolean(PREF_KEY_PUSH_SETTINGS_COMMENTS, false)
    override fun isMentionEnabled() = preferences.getBoolean(PREF_KEY_PUSH_SETTINGS_MENTION, false)
    override fun isChatEnabled() = preferences.getBoolean(PREF_KEY_PUSH_SETTINGS_CHAT, false)

    override suspend fun toggleCommentOnMyCard(enabled: Boolean) {
        if(togglePushNotification(SubscriptionPaths.commentOnMyCardPath, enabled))
            setCommentsEnabled(enabled)
    }

    override suspend fun toggleChatMessage(enabled: Boolean) {
        if(togglePushNotification(SubscriptionPaths.chatMessagePath, enabled))
            setChatEnabled(enabled)
    }

    private suspend fun togglePushNotification(name : String,enabled : Boolean) : Boolean{
        // The request body is the literal string "true" or "false".
        val response = HttpHelper.post(name,enabled.toString())

        // A null response counts as a failure.
        val successfullyUpdated = response.response?.isSuccessful ?: false
        if (!successfullyUpdated) {
            AppLogger.logInfo("Error while trying to set push settings $name")
            MessageQueue.showToastRes(R.string.push_notifications_set_operation_general_error)
        }
        // This line runs on both outcomes, after any failure toast.
        AppLogger.logWarning("Update push settings ($name) complete")

        // Each toggle uses this result to decide whether to persist the new value.
        return successfullyUpdated
    }
}
