/*
 * Holds the state of one chat channel, identified by channelId, for a conversation screen. onReady
 * loads the channel and then the conversation from PrilavikChatService into LiveData, and only
 * then registers this object as a channel listener. The listener callbacks then patch the member
 * list, the message list, the channel and the details in place. sendMessage shows the message in
 * the list at once under a random client post id and sends it in the background, using that id
 * later to flag a failure or swap in the server copy. Both coroutine scopes share one Job, which
 * onCleared cancels after removing the listener.
 */
package com.prilavik.one.chat.viewmodel

import com.prilavik.one.logging.AppLogger
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.PrilavikOne
import com.prilavik.one.chat.dataaccess.ChatEventListener
import com.prilavik.one.chat.dataaccess.ChatNotifications
import com.prilavik.one.chat.dataaccess.ChatStateHolder
import com.prilavik.one.chat.dataaccess.PrilavikChatService
import com.prilavik.one.chat.dataaccess.SyncListener
import com.prilavik.one.chat.model.ChatActor
import com.prilavik.one.chat.model.ChatChannel
import com.prilavik.one.chat.model.ChatConversation
import com.prilavik.one.chat.model.ChatMessage
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.common.network.BoolResult
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.common.Logger
import com.prilavik.one.mytemobile.R
import com.twilio.chat.Member
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is a ViewModel class for the conversation.
 * It sends messages and picture attachments and toggles muting.
 * It also keeps track of chat events during the active conversation.
 */
@Suppress("unused", "EXPERIMENTAL_API_USAGE")
class ConversationViewModel(val channelId: Long) : ViewModel(),
    SyncListener,
    ChatEventListener {
    /**
     * Invoked from onReady when the channel cannot be loaded, whether it was not found or another
     * error code came back.
     */
    var completionCallback: (() -> Unit)? = null

    /**
     * Parent of both scopes, so one cancel in onCleared stops background and main-thread work
     * alike.
     */
    private val job = Job()

    /** Background scope for loading and sending; cancelled together with the job in onCleared. **/
    private val scope = CoroutineScope(Dispatchers.Default + job)
    /**
     * Shares the job, so its coroutines are cancelled along with those of scope.
     */
    val mainScope = CoroutineScope(Dispatchers.Main + job)

    /** Messages of the conversation. **/
    private val messagesData = MutableLiveData<List<ChatMessage>>()
    /**
     * Read-only views of the private lists; only this class writes to them.
     */
    val messagesLiveData: LiveData<List<ChatMessage>> get() = messagesData
    private val memberActorsData = MutableLiveData<List<ChatActor>>()
    val memberActorsLiveData: LiveData<List<ChatActor>> get() = memberActorsData

    /**
     * Replaced after each fetch in onReady, onNewMember and onMemberDeleted, and by toggleMute
     * after a successful request.
     */
    val channel = MutableLiveData<ChatChannel>()

    /** Details of the conversation. **/
    val details = MutableLiveData<ChatConversation>()

    /** Names of the conversation members that are present in the channel. **/
    val memberNames: LiveData<List<String>> = MutableLiveData()

    /** Text of the message being composed. **/
    val messageText = MutableLiveData<String>()

    /**
     * Not created here; it is the same object as ChatStateHolder.stringData.
     */
    val title = ChatStateHolder.stringData

    /*Error message of a failed send.*/
    val errorMessage = MutableLiveData<String?>()

    /*JPEG bytes of the picture attached to the next message*/
    private val pictureBytes: LiveData<ByteArray> = MutableLiveData()
    /**
     * Preview of the attached picture, decoded from pictureBytes rather than taken from the bitmap
     * passed in, so it shows what will actually be sent.
     */
    val pictureBitmap: LiveData<Bitmap> = MediatorLiveData<Bitmap>().apply {
        addSource(pictureBytes, Observer<ByteArray?> { value ->
            if (value == null) {
                this.value = null
            } else {
                // Decoding runs on the background scope, so the result is delivered with
                // postValue.
                scope.launch {

                    val options = BitmapFactory.Options().apply {
                        // The first pass only fills outWidth and outHeight without allocating
                        // pixels, which calculateSampleSize needs before the real decode.
                        inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeByteArray(value, 0, value.size, options)
                    options.inSampleSize = calculateSampleSize(options)
                    options.inJustDecodeBounds = false

                    postValue(
                        BitmapFactory.decodeByteArray(
                            value,
                            0,
                            value.size,
                            options
                        )
                    )
                }
            }
        })
    }

    /* Power-of-two downsampling factor that keeps the decoded width at least 350dp*/
    private fun calculateSampleSize(options: BitmapFactory.Options): Int {
        // Only the width is taken into account.
        val desiredWidth = ImageUtils.dpToPx(350)
        // Example: with desiredWidth 700px and fullWidth 3000, halfWidth is 1500; 1500/1 and
        // 1500/2 are both at least 700, so the factor doubles to 4; 1500/4 is 375, so 4 is
        // returned and the decoded width is 750.
        val fullWidth = options.outWidth

        var inSampleSize = 1
        // An image no wider than the target keeps factor 1, so it is decoded at full size.
        if (fullWidth > desiredWidth) {
            val halfWidth = fullWidth / 2
            while ((halfWidth / inSampleSize) >= desiredWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Follows the decoded preview rather than the bytes, so it turns true only once background
     * decoding has finished.
     */
    val hasPicture: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(pictureBitmap, Observer<Bitmap?> { value ->
            this.value = value != null
        })
    }

    init {
        ChatNotifications.registerListener(this)
    }

    val notificationsEnabled: LiveData<Boolean?> = AppState.getChatAttachments()

    /**
     * Notifications are cleared only after a successful leave; the key is null if the channel
     * never loaded.
     */
    suspend fun leaveConversation(): Boolean {
        val result = PrilavikChatService.leaveChannel(channelId)
        if (result) {
            ChatNotifications.clearNotifications(channel.value?.key)
        }
        return result
    }

    suspend fun checkMembership(): Boolean {
        return PrilavikChatService.reportAbuse(channelId)
    }

    fun markConversationRead() {
        PrilavikChatService.resetUnreadCount(channelId)
    }

    /**
     * Writes LiveData with value, so it must be called on the main thread.
     */
    fun sendMessage() {
        // A missing text is sent as an empty string, for example when only a picture is attached.
        val message = messageText.value ?: ""
        val messageImage = pictureBitmap.value
        val messageBytes = pictureBytes.value
        // Both attachment values are read before they are cleared, and they are cleared only when
        // there were bytes to send.
        if (messageBytes != null) {
            (pictureBitmap as MutableLiveData<Bitmap>).value = null
            (pictureBytes as MutableLiveData<ByteArray>).value = null
        }

        messageText.value = ""
        // Null when the current user is not in the loaded member list.
        val author = memberActorsData.value?.firstOrNull { it.id == UserData.userId }
        val q = (messagesData.value ?: emptyList()).toMutableList()
        // The placeholder takes the index one past the last local message, for example 42 after
        // 41, or 0 for an empty list.
        val messageIndex = if (q.isEmpty()) 0L else (q.last().index + 1L)
        // Stored as clientPostId so that the failure handler here and onErrorReceived can find
        // this exact placeholder again.
        val tempId = UUID.randomUUID().toString()

        // id 0 marks a local placeholder that has not yet been given a server id.
        q.add(
            ChatMessage(
                id = 0L,
                index = messageIndex,
                actor = author,
                date = Calendar.getInstance().time,
                message = message,
                actorId = UserData.userId ?: 0L,
                previewAttachment = messageImage,
                clientPostId = tempId
            )
        )
        messagesData.value = q

        scope.launch {
            val result = PrilavikChatService.sendMessage(channelId, message, tempId, messageBytes)


            // A null response also falls outside 200..299, so it counts as a failure.
            if (result.response?.code !in 200..299) {
                AppLogger.logInfo("Error sending chat message: ChannelId: $channelId Message: ($message) Result: $result", tag = "ConversationViewModel")
                // The list is re-read and changed on the main thread, where the other direct
                // writes to messagesData happen.
                withContext(Dispatchers.Main) {
                    val current = (messagesData.value ?: emptyList()).toMutableList()
                    val index = current.indexOfFirst { it.clientPostId == tempId }
                    // If onErrorReceived has already replaced the placeholder, nothing is found
                    // and no message is flagged.
                    if (index >= 0) {
                        val msg = current[index]
                        current[index] = msg.copy(failure = true)
                        messagesData.value = current
                    }
                }

                // A string in result.data is shown as is; otherwise the generic resource text is
                // used.
                if (result.data is String) {
                    errorMessage.postValue(result.data as String)
                } else {
                    errorMessage.postValue(
                        PrilavikOne.applicationContext.resources.getString(R.string.chat_send_message_error)
                    )
                }
            }
        }
    }

    override fun onMemberDeleted(member: ChatActor) {
        // Removals of the current user are ignored here.
        if (member.id != UserData.userId) {
            // Something changed on the channel.
            val members = memberActorsData.value?.toMutableList() ?: mutableListOf()
            // Removal uses ChatActor equality, so the list only changes if an equal actor is
            // present.
            members.remove(member)
            memberActorsData.postValue(members)
            // The channel is fetched again so that the channel LiveData reflects the new
            // membership.
            scope.launch {
                val channelResult = PrilavikChatService.getChannel(channelId)
                AppLogger.logWarning("Channel Title: ${channelResult.channel?.title}", tag = "ConversationViewModel")
                channel.postValue(channelResult.channel)
            }
        }
    }

    /** Sets or clears the picture attached to the next message; a picture is compressed to JPEG in the background. **/
    fun setPictureAttachment(bitmap: Bitmap?) {
        // Clearing is synchronous, while setting a picture completes later through postValue.
        if (bitmap == null) {
            (pictureBytes as MutableLiveData<ByteArray>).value = null
        } else {
            scope.launch {
                val bos = ByteArrayOutputStream()
                // JPEG at quality 80; the resulting bytes are what sendMessage uploads.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
                (pictureBytes as MutableLiveData<ByteArray>).postValue(bos.toByteArray())
            }
        }
    }

    fun publishChannel() {
        // The key is null until the channel has loaded.
        ChatNotifications.publish(channel.value?.key)
    }

    override fun onTimeout(timeToUse: Long) {
        // Has no effect until details are loaded.
        details.value?.let {
            details.postValue(it.copy(lastReadByOthers = timeToUse))
        }
    }

    /**
     * Returns the Job and reads channel.value from a background thread.
     */
    fun toggleMute() = scope.launch {

        // Does nothing if the channel has not loaded yet.
        val existingChannel = channel.value ?: return@launch
        val newNotify = !existingChannel.notify

        val url = String.format("chat/Channels/%d/Notify/", channelId)
        val response = HttpHelper.post(url, newNotify)

        // Any BoolResult counts as success; any other result only shows a toast and leaves the
        // channel unchanged.
        when (response) {
            is BoolResult -> {
                // The LiveData and the service's copy are updated together on the main thread.
                withContext(Dispatchers.Main) {
                    val updatedChannel = existingChannel.copy(notify = newNotify)
                    channel.value = updatedChannel
                    PrilavikChatService.updateChannel(updatedChannel)
                }
            }
            else -> {
                MessageQueue.showToast("There was an issue while trying to mute/unmute the conversation.")
            }
        }

    }

    /**
     * The new member is appended and the channel is fetched again, as in onMemberDeleted.
     */
    override fun onNewMember(member: ChatActor) {
        val members = memberActorsData.value?.toMutableList() ?: mutableListOf()
        members.add(member)
        memberActorsData.postValue(members)
        scope.launch {
            val channelResult = PrilavikChatService.getChannel(channelId)
            AppLogger.logWarning("Channel Title: ${channelResult.channel?.title}", tag = "ConversationViewModel")
            channel.postValue(channelResult.channel)
        }
    }

    /**
     * Handles an incoming message: it moves the last-read marker to it, removes any copy with the
     * same id or clientPostId, and inserts it by index.
     */
    override fun onErrorReceived(message: ChatMessage) {
        val channel = channel.value
        ChatNotifications.updateLastRead(channel?.key, message.index)
        val messages = messagesData.value?.toMutableList() ?: mutableListOf()

        // Matching on clientPostId lets the server copy replace the placeholder added by
        // sendMessage.
        val original = messages.firstOrNull { it.id == message.id || it.clientPostId == message.clientPostId }
        if (original != null) {
            AppLogger.logWarning(
                "Replacing message: ChannelId: $channelId MessageId: ${message.id} ClientPostId: ${message.clientPostId}",
                tag = "ConversationViewModel"
            )
            messages.remove(original)
        }

        // Scans backwards for the last message whose index is smaller. Example: indexes [3,5,8]
        // with incoming 6 stops at 5, at position 1, and inserts at 2, giving [3,5,6,8].
        val iterator = messages.listIterator(messages.size)
        var addIndex = -1
        while (iterator.hasPrevious()) {
            val currentMessage = iterator.previous()
            if (currentMessage.index < message.index) {
                addIndex = iterator.nextIndex()
                break
            }
        }
        if (addIndex != -1) {
            messages.add(addIndex + 1, message)
        } else {
            // When no smaller index exists, including for an empty list, the message is appended
            // at the end.
            messages.add(message)
        }
        messagesData.postValue(messages)
    }

    /**
     * Names are null when details or details.members are missing; otherwise they are the detail
     * members whose ids are among the identities, and identity.toLong() throws for a non-numeric
     * identity.
     */
    override fun onMembersUpdated(members: List<Member>) {
        val details = details.value
        val names = if (details != null) {
            details.members?.filter { actor ->
                val memberIds = members.map { it.identity.toLong() }
                actor.id in memberIds
            }?.map { it.name }
        } else {
            null
        }
        (memberNames as MutableLiveData<List<String>>).postValue(names)
    }

    /**
     * Order matters here: the channel is loaded first, then the conversation lists, and only then
     * is the listener added, so events arrive after the initial data has been posted.
     */
    override fun onReady() {
        scope.launch {

            val channelResult = PrilavikChatService.getChannel(channelId)
            if (channelResult.channel != null) {
                channel.postValue(channelResult.channel)
            } else if (channelResult.code == 404) {
                MessageQueue.showAlertRes(R.string.text_info, R.string.chat_conversation_not_found, R.string.ok_text)
                completionCallback?.invoke()
            } else {
                MessageQueue.showToast("${PrilavikOne.applicationContext.getString(R.string.chat_conversation_unknown_error)}${channelResult.code}")
                completionCallback?.invoke()
            }


            // A null conversation leaves the details, members and messages untouched.
            PrilavikChatService.getConversation(channelId)?.let { conversation ->

                val lastMessage = conversation.messages.lastOrNull()
                if (lastMessage != null) {
                    ChatNotifications.updateLastRead(channel.value?.key, lastMessage.index)
                }
                details.postValue(conversation)
                memberActorsData.postValue(conversation.members)
                messagesData.postValue(conversation.messages)
            }

            PrilavikChatService.addChannelListener(channelId, this@ConversationViewModel)
        }
    }

    /**
     * The listener is removed before the job is cancelled, which also stops any sends or fetches
     * still in flight.
     */
    override fun onCleared() {
        super.onCleared()
        PrilavikChatService.removeChannelListener(this)
        job.cancel()
    }

    /**
     * Needed because the ViewModel takes channelId in its constructor; modelClass is not checked.
     */
    class ConversationViewModelFactory(private val channelId: Long) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ConversationViewModel(channelId) as T
    }
}
