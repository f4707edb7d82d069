/*
 * Opens the chat conversation for the channel id bound to a chat action. Nothing happens and false
 * is returned while chat is disabled in AppState. A valid id launches ConversationActivity and
 * returns true. An id that is missing or not a number shows an info dialog on the main dispatcher
 * and returns false.
 */
package com.prilavik.one.actions

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.prilavik.one.app.ViewModel
import com.prilavik.one.chat.view.ui.ConversationActivity
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.controls.ChatAction
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenChatActionRunner(
    private val viewModel: ViewModel,
    private val chatAction: ChatAction,
    private val context: Context
) {
    suspend operator fun invoke(): Boolean {
        // A null enabled value counts as disabled, and no message is shown in that case.
        val allowChat = AppState.getChatEnabled().value == true
        if (!allowChat) return false

        // Null here, from an unresolved binding or non-numeric text, leads to the not-found dialog
        // below.
        val channelId = viewModel.resolveBindings(chatAction.chatId)?.toLongOrNull()

        return channelId?.let {
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ConversationActivity in the task,
            // clearing the activities above it instead of stacking a new copy.
            val intent = Intent(context, ConversationActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setAction("com.prilavik.one.CHAT_NOTIFICATION_RECEIVED")
                .putExtra("com.prilavik.one.EXTRA_CHANNEL_ID", it)
            context.startActivity(intent)
            true
        } ?: withContext(Dispatchers.Main) {
            AlertDialog.Builder(context)
                .setTitle(R.string.text_info)
                .setMessage(R.string.chat_conversation_not_found)
                .setPositiveButton(R.string.ok_text, dismissDialog)
                .show()
            false
        }
    }
}
