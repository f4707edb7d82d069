/*
 * Singleton that joins the chat back end, reached over HTTP through HttpHelper, with Twilio chat
 * events, and keeps LiveData lists of channels and known chat actors for the UI. The request
 * methods parse JSON replies into model objects, and most fold any actors they see into
 * channelActorsLiveData. The Twilio callbacks map an event to a back-end channel by comparing the
 * Twilio channel sid with ChatChannel.key. They then adjust the channel list and unread total, and
 * forward the event to ChatEventListeners registered per back-end channel id. onReady, the
 * SyncListener callback, reloads the channel list and then starts Twilio channel tracking; code
 * that sets LiveData values switches to Dispatchers.Main first.
 */
package com.prilavik.one.chat.dataaccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prilavik.one.chat.model.ChatActor
import com.prilavik.one.chat.model.ChatChannel
import com.prilavik.one.chat.model.ChatConversation
import com.prilavik.one.chat.model.ChatMessage
import com.prilavik.one.chat.model.PrilavikConversation
import com.prilavik.one.chat.model.TwilioMemberUpdated
import com.prilavik.one.common.network.Result
import com.prilavik.one.common.usage.UserData
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.http.MultipartBuilder
import com.prilavik.one.http.QuotedString
import com.prilavik.one.logging.AppLogger
import com.twilio.chat.Channel
import com.twilio.chat.Member
import com.twilio.chat.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Date

object PrilavikChatService : SyncListener {

    /**
     * Replaced with each list that channelsObserver receives; starts empty.
     */
    internal var cachedChannels: List<Channel> = emptyList()

    // Keeps the cached Twilio channels up to date
    private val channelsObserver = Observer<List<Channel>> { channels ->
        cachedChannels = channels
    }

    //list of people we've so far communicated with
    private val channelActorsLiveData: MutableLiveData<List<ChatActor>?> = MutableLiveData()

    /**
     * Null until the first load. Each ChatChannel pairs a back-end id, which keys listeners and
     * memberList, with a key compared against Twilio channel sids; most writers use setValue on
     * the main thread, createConversation posts instead.
     */
    internal val channelsLiveData: MutableLiveData<List<ChatChannel>?> = MutableLiveData()

    /**
     * Twilio Members per back-end channel id, written by onChannelAdded and onChannelRemoved under
     * the object lock; an id is dropped once its set empties.
     */
    private val memberList: MutableMap<Long, MutableSet<Member>> = mutableMapOf()

    /**
     * Lists keep registration order; registering the same listener twice makes it fire twice, and
     * removeChannelListener removes one occurrence per channel.
     */
    private val listenerHolder: HashMap<Long, MutableList<ChatEventListener>> by lazy {
        hashMapOf<Long, MutableList<ChatEventListener>>()
    }

    /**
     * Creates a 1 on 1 conversation between the current user and the specified actor.
     *
     * Returns the ChannelId.
     */
    suspend fun createOneToOneConversation(actorId: Long): Long {
        // Only the target actor is listed; the id comes straight from createConversation, so 0
        // signals failure here too.
        val conversation = PrilavikConversation(
            null,
            listOf(actorId),
            true,
            1
        )
        return createConversation(conversation)
    }

    /**
     * Returns a [LiveData] object that can be observed for changes
     * to the list of chat actors the current user had a previous conversation with.
     */
    fun getChannelActorsLiveData(): LiveData<List<ChatActor>?> {
        return channelActorsLiveData
    }

    /**
     * Returns a [LiveData] object that can be observed for changes
     * to the list of channels the current user is part of.
     */
    fun getChannelsLiveData(): LiveData<List<ChatChannel>?> {
        return channelsLiveData
    }

    /**
     * Registers the chat service.
     */
    fun register() {
        // Passes this object, a SyncListener, to ChatNotifications; nothing else is set up here.
        ChatNotifications.register(this)
    }

    private fun removeChannel(channelId: Long) {
        // Works on a copy so observers receive a new list instance; with no list loaded there is
        // nothing to remove.
        val currentChannels = channelsLiveData.value?.toMutableList()
            ?: return
        val index = currentChannels.indexOfFirst { it.id == channelId }
        if (index == -1) {
            AppLogger.logInfo(
                "Tried to delete non-existent channel. " +
                        "Channel ID: $channelId " +
                        "Existing Channel IDs: ${currentChannels.joinToString { it.id.toString() }}",
                tag = "PrilavikChatService"
            )
            return
        }
        currentChannels.removeAt(index)
        // setValue requires the main thread, so callers must already be on it.
        channelsLiveData.value = currentChannels
    }

    private fun mergeActors(channelActors: List<ChatActor>) {
        // Example: incoming ids [3, 3, 5] with known ids [5] give distinct [3, 5], then new [3],
        // so one actor is appended.
        val uniqueList = channelActors.distinctBy { it.id }
        val actorIds = this.channelActorsLiveData.value?.map { it.id } ?: emptyList()
        val newChannels = uniqueList.filter { actorIds.contains(it.id).not() }
        if (newChannels.isEmpty().not()) {
            val mutableChannels = this.channelActorsLiveData.value?.toMutableList() ?: mutableListOf()
            mutableChannels.addAll(newChannels)
            // postValue lets the fetch methods call this from any coroutine thread; the new list
            // is applied later on the main thread.
            this.channelActorsLiveData.postValue(mutableChannels)
        }
    }

    @Synchronized
    private fun startSync() = GlobalScope.launch {
        // join waits for the main-thread refresh to finish, so the keys read next come from the
        // freshly loaded list.
        refreshChannels().join()
        // Follows the listed channels live
        TwilioChatService.getChannels(channelsLiveData.value.orEmpty().map { it.key })
    }

    override fun onReady() {
        // Sync and channel observation start side by side; observeForever must be called on the
        // main thread, hence the Main dispatcher, and the observer is not removed anywhere here.
        startSync()
        GlobalScope.launch(Dispatchers.Main) {
            TwilioChatService.getChannels().observeForever(ChannelListObserver)
        }
    }

    /**
     * Loads the user's channels from the back end; the unread total goes to the chat tab's badge.
     */
    fun refreshChannels() = GlobalScope.launch(Dispatchers.Main) {
        // Set before the request and cleared after it, also when the body is not a JSON array and
        // the list stays unchanged.
        ChatStateHolder.loading.value = true
        (HttpHelper.get("chat/User/Channels").data as? JSONArray)?.let { array ->
            val channels = (0 until array.length()).map { ChatChannel.fromJson(array.getJSONObject(it)) }
            channelsLiveData.value = channels
            // Example: channels with 2, 0 and 5 unread messages set the total to 7.
            UnreadCounter.unreadCount.value = channels.sumBy { it.unreadMessages }
        }
        ChatStateHolder.loading.value = false
    }

    /** Adds a channel that is not listed yet. */
    internal fun addChannel(channel: ChatChannel) {
        // Matched by back-end id; a channel already present is neither replaced nor counted again.
        val currentChannels = channelsLiveData.value.orEmpty()
        if (currentChannels.none { it.id == channel.id }) {
            channelsLiveData.value = currentChannels + channel
            UnreadCounter.unreadCount.value = channelsLiveData.value.orEmpty().sumBy { it.unreadMessages }
        }
    }

    /**
     * Adds a ChatEventListener to channel
     * @param channelId Id of channel
     * @param listener Listener for channel data
     */
    fun addChannelListener(channelId: Long, listener: ChatEventListener) {
        // add returns a Boolean, so put only runs when the channel has no list yet.
        listenerHolder[channelId]?.add(listener)
            ?: listenerHolder.put(channelId, mutableListOf(listener))

        // A new listener immediately receives the current member set, if onChannelAdded has built
        // one for this channel.
        memberList[channelId]?.let {
            listener.onMembersUpdated(it.toList())
        }
    }

    /**
     * Removes a ChatEventListener from all channels
     * @param listener Listener to remove
     */
    fun removeChannelListener(listener: ChatEventListener) {
        // Scans every channel's list; lists left empty stay in the map.
        listenerHolder.values.forEach {
            it.remove(listener)
        }
    }

    /**
     * Updates a channel in channelLiveData
     * @param newChannel Channel with updated Info
     */
    fun updateChannel(newChannel: ChatChannel) {
        // No-op when nothing is loaded or the id is unknown; the change is made on a copy and
        // published with setValue, so this must run on the main thread.
        val currentChannels = channelsLiveData.value?.toMutableList()
            ?: return
        val channelIndex = currentChannels.indexOfFirst { it.id == newChannel.id }
        if (channelIndex == -1) {
            AppLogger.logInfo(
                "Tried to update non-existent channel. " +
                        "Channel ID: ${newChannel.id}; " +
                        "Existing Channel IDs: ${currentChannels.joinToString { it.id.toString() }}",
                tag = "PrilavikChatService"
            )
            return
        }
        currentChannels[channelIndex] = newChannel
        // The total is recomputed over all channels: unread 3 and 4, with the 4 replaced by 0,
        // gives 3. The badge is written only when the total changes or was never set.
        val unreadCount = currentChannels.sumBy { it.unreadMessages }
        val currentUnreadCount = UnreadCounter.unreadCount
        if (currentUnreadCount.value == null ||
            currentUnreadCount.value != unreadCount
        ) {
            UnreadCounter.unreadCount.value = unreadCount
        }
        channelsLiveData.value = currentChannels
    }

    fun resetUnreadCount(channelId: Long) {
        // Only channels already listed are touched; the copy with zero unread goes through
        // updateChannel, which also fixes the badge total.
        channelsLiveData.value?.firstOrNull { it.id == channelId }?.let {
            updateChannel(it.copy(unreadMessages = 0))
        }
    }

    /**
     * Invites Members to channel
     * @param channelId target channel
     * @param memberIds List of UserIds that should get invited
     * @return Did get invited without error
     */
    suspend fun inviteMembers(channelId: Long, memberIds: List<Long>): Boolean {
        // The body is a plain JSON array of user ids, such as [12,40].
        val jsonArray = JSONArray(memberIds)
        val result = HttpHelper.post(String.format("chat/Channels/%s/Invite", channelId), jsonArray)
        // Only an exact 200 counts as success; a missing response also yields false.
        if (result.response?.code == 200) {
            return true
        } else {
            AppLogger.logInfo(
                "Error inviting members to ChannelId: $channelId Members: ($memberIds) Result: $result",
                tag = "PrilavikChatService"
            )
            return false
        }
    }

    /**
     * Creates a channel
     * @param conversation Conversation object that contains needed channel infos
     * @return ChannelId
     */
    suspend fun createConversation(conversation: PrilavikConversation): Long {
        AppLogger.logWarning("Create conversation Message: ${conversation.toJson()}")

        val result = HttpHelper.post("chat/Channels", conversation.toJson())
        if (result.response?.code == 200) {
            val createdChannel =
                ChatChannel.fromJson(result.data as JSONObject)
            val channelId = createdChannel.id
            val currentChannels = channelsLiveData.value?.toMutableList() ?: mutableListOf()
            // Appended only when no listed channel has this id; postValue is used because this
            // suspend function may run off the main thread.
            if (currentChannels.all { it.id != channelId }) {
                currentChannels.add(createdChannel)
                channelsLiveData.postValue(currentChannels)
            }
            return channelId
        } else {
            AppLogger.logInfo(
                "Error Creating Conversation: ($conversation) Result: $result",
                tag = "PrilavikChatService"
            )
            // 0 stands for failure, so callers must check the id before using it.
            return 0
        }
    }

    /**
     * Returns full channel data
     * @param channelId Id of target channel
     */
    suspend fun getChannel(channelId: Long): ChannelResult {
        val result = HttpHelper.get(String.format("chat/User/Channels/%s", channelId))
        if (result.response?.code == 200) {
            val json = result.data as JSONObject
            try {
                val channel = ChatChannel.fromJson(json)
                // The creator joins the known actors list only when the reply names one.
                if (channel.createdBy != null) {
                    mergeActors(listOf(channel.createdBy))
                }
                return ChannelResult(200, channel)
            } catch (ex: IllegalArgumentException) {
                AppLogger.logInfo("Error while getting channel data", ex, "PrilavikChatService")
                // Code 0 marks a parse failure even though the HTTP call itself returned 200;
                // channel is null whenever code is not 200.
                return ChannelResult(0, null)
            }
        } else {
            AppLogger.logInfo("Error getting channel: $channelId - ${result.data}", tag = "PrilavikChatService")
            // Keeps the HTTP status, or 0 when there was no response at all.
            return ChannelResult(result.response?.code ?: 0, null)
        }
    }

    /**
     * Loads the messages of a channel
     * @param channelId Id of target channel
     * @return Conversation That contains list of chat messages and chat members
     */
    suspend fun getConversation(channelId: Long): ChatConversation? {
        val result = HttpHelper.get(String.format("chat/Channels/%s/Messages", channelId))
        if (result.response?.code == 200) {
            try {
                val jsonResponse = result.data as JSONObject
                val prilavikConversation =
                    ChatConversation.fromJson(channelId, jsonResponse)
                // Every conversation member joins the known actors list as a side effect of
                // loading messages.
                mergeActors(prilavikConversation.members)
                return prilavikConversation
            } catch (jEx: JSONException) {
                AppLogger.logInfo(
                    "Error getting conversation/messages for Channel: $channelId ${result.data}",
                    jEx,
                    "PrilavikChatService"
                )
                return null
            }
        } else {
            AppLogger.logInfo(
                "Error getting conversation/messages for Channel: $channelId ${result.data}",
                tag = "PrilavikChatService"
            )
            return null
        }
    }

    /**
     * Loads Actor/Member Data for Ids
     * @param memberIds List of MemberIds
     * @return List of CHAT Actors for Ids
     */
    internal suspend fun getMembers(memberIds: List<Long>): List<ChatActor> {
        // Ids travel as a URL-encoded JSON array in the query string: [5,7] becomes %5B5%2C7%5D.
        val ids = JSONArray(memberIds).toString()
        val result =
            HttpHelper.get(String.format("chat/Users/Names?jsonArray=%s", URLEncoder.encode(ids, Charsets.UTF_8.name())))
        if (result.response?.code == 200) {
            val jsonResponse = result.data as JSONArray
            val chatActors = mutableListOf<ChatActor>()
            for (i in 0 until jsonResponse.length()) {
                val json = jsonResponse.getJSONObject(i)
                val chatActor =
                    ChatActor.fromJson(json)
                chatActors.add(chatActor)
            }
            // Fetched names are folded into channelActorsLiveData before being returned.
            mergeActors(chatActors)
            return chatActors
        } else {
            AppLogger.logInfo(
                "Error getting members MemberIds: ($memberIds) Result: $result",
                tag = "PrilavikChatService"
            )
            // An empty list on failure cannot be told apart from a reply with no actors.
            return listOf()
        }
    }

    /**
     * Load Message Data
     * @param channelId Id of Channel
     * @param messageId Id of wanted message
     * @param preview If Message should be fetched with Preview url or full url
     * @param clientPostId Id that was assigned to the message by the client
     * @return ChatMessage
     */
    suspend fun getMessage(
        channelId: Long,
        messageId: Long,
        preview: Boolean,
        clientPostId: String
    ): ChatMessage? {
        // preview is sent as the literal query value true or false.
        val result = HttpHelper.get(
            String.format(
                "chat/Channels/%s/Messages/%s?preview=%s",
                channelId,
                messageId,
                if (preview) "true" else "false"
            )
        )
        if (result.response?.code == 200) {
            try {
                val message = ChatMessage.fromJson(
                    result.data as JSONObject,
                    clientPostId = clientPostId
                )
                if (message.actor != null) {
                    // The sender joins the known actors list only when the message carries one.
                    mergeActors(listOf(message.actor))
                }
                return message
            } catch (ex: IllegalArgumentException) {
                AppLogger.logInfo(
                    "Error getting message ChannelId: $channelId MessageId: $messageId Result: ${result.data}",
                    ex,
                    "PrilavikChatService"
                )
            }
        } else {
            AppLogger.logInfo(
                "Error getting message ChannelId: $channelId MessageId: $messageId Result: ${result.data}",
                tag = "PrilavikChatService"
            )
        }
        // Reached both after a failed request and after a parse error.
        return null
    }

    /**
     * Sends Messages to channel
     *
     * @param channelId Id of target channel
     * @param message Actual text message that should be send
     * @param clientPostId Id assigned to the message by the client
     * @param imageBytes Optional Byte Data for image
     */
    suspend fun sendMessage(
        channelId: Long,
        message: String,
        clientPostId: String,
        imageBytes: ByteArray?
    ): Result<*> {
        val url: String
        val messagePart: Any
        // Text-only messages go to the Message endpoint as a quoted string body; with an image,
        // the RichMessage endpoint receives a multipart form.
        if (imageBytes == null) {
            url = String.format("chat/Channels/%s/Message?clientPostId=%s", channelId, clientPostId)
            messagePart = QuotedString(message)
        } else {
            url = String.format(
                "chat/Channels/%s/RichMessage?clientPostId=%s",
                channelId,
                clientPostId
            )
            val multipart = MultipartBuilder()
            // The attachment's file name is the current time in milliseconds plus .jpg, and its
            // bytes are labelled image/jpeg whatever they hold.
            multipart.addPart(
                MultipartBuilder.FilePart(
                    "Attachment",
                    "${Date().time}.jpg",
                    imageBytes,
                    "image/jpeg"
                )
            )
            // The text travels as a separate Message part next to the attachment.
            multipart.addPart(MultipartBuilder.TextPart("Message", message))
            messagePart = multipart
        }
        // The raw Result is returned without a status check, so callers judge success themselves.
        return HttpHelper.post(url, messagePart)
    }

    /**
     * Leaves the channel on the api
     * @param channelId Id of Channel
     * @return Succeeded without error
     */
    suspend fun leaveChannel(channelId: Long): Boolean {
        val result = HttpHelper.post(String.format("chat/Channels/%s/Leave", channelId))
        if (result.response?.code == 200) {
            // Exact 200 only, matching the other single-call methods apart from reportAbuse.
            return true
        } else {
            AppLogger.logInfo("Error leaving channel: $channelId - ${result.data}", tag = "PrilavikChatService")
            return false
        }
    }

    /**
     * Filter actor query on the api
     * @param searchText Filter text
     * @return List of found actors
     */
    suspend fun searchChatActors(searchText: String): List<ChatActor> {
        // The search text is URL-encoded, so a space becomes + and & becomes %26.
        val result =
            HttpHelper.get(
                String.format(
                    "chat/Users?search=%s",
                    URLEncoder.encode(searchText, Charsets.UTF_8.name())
                )
            )
        if (result.response?.code == 200) {
            val jsonArr = result.data as JSONArray
            val chatActors = mutableListOf<ChatActor>()
            for (i in 0 until jsonArr.length()) {
                chatActors.add(
                    ChatActor.fromJson(
                        jsonArr.getJSONObject(i)
                    )
                )
            }
            return chatActors
        } else {
            AppLogger.logInfo(
                "Error searching for actors: SearchText: ($searchText) Result: $result",
                tag = "PrilavikChatService"
            )
            // Failure and no matches both return an empty list.
            return listOf()
        }
    }

    /**
     * Reports abuse in a channel
     * @param channelId Id of Channel
     * @return Succeeded without error
     */
    suspend fun reportAbuse(channelId: Long): Boolean {
        val result =
            HttpHelper.post(String.format("chat/Channels/%s/reportabuse", channelId))
        // Any 2xx counts as success here; a missing response gives null, which is outside the
        // range.
        val success = result.response?.code in 200..299
        if (!success) {
            AppLogger.logInfo(
                "Error reporting chat abuse - channel: $channelId - ${result.data}",
                tag = "PrilavikChatService"
            )
        }
        return success
    }


    //region Notification queries

    fun onLastMessageArrived(message: Message) {
        AppLogger.logWarning("onLastMessageArrived: ${message.sid}", tag = "PrilavikChatService")

        // Messages without JSON attributes are ignored.
        val attributes = message.attributes.jsonObject ?: return
        // optLong yields 0 for a missing or non-numeric key, and the check below rejects 0.
        val prilavikChannelId = attributes.optLong("ChannelId")
        val messageId = attributes.optLong("MessageId")
        val clientPostId = attributes.optString("ClientPostId")

        AppLogger.logWarning(
            "onMessageAdded with ChannelId: $prilavikChannelId MessageId: $messageId",
            tag = "PrilavikChatService"
        )

        if (prilavikChannelId > 0 && messageId > 0) {
            GlobalScope.launch {
                // preview=false fetches the full message; a failed fetch ends the coroutine
                // without notifying anyone.
                val chatMessage = getMessage(prilavikChannelId, messageId, false, clientPostId) ?: return@launch
                // Listener calls and the setValue inside updateChannel both need the main thread.
                withContext(Dispatchers.Main) {
                    val listeners = listenerHolder[prilavikChannelId].orEmpty()
                    // Each listener registered for this back-end channel receives the message
                    // through onErrorReceived.
                    listeners.forEach { it.onErrorReceived(chatMessage) }
                    // Others' messages count as unread, unless their conversation is open
                    channelsLiveData.value?.firstOrNull { it.id == prilavikChannelId }?.let {
                        // Example: a channel at 4 unread gets a message from another user with no
                        // listener registered and goes to 5; the current user's own message, or
                        // any registered listener, keeps it at 4.
                        val unread = if (chatMessage.actorId == UserData.userId || listeners.isNotEmpty()) 0 else 1
                        updateChannel(it.copy(lastMessage = chatMessage, unreadMessages = it.unreadMessages + unread))
                    }
                }
            }
        }
    }

    fun onMemberAdded(member: Member) {
        AppLogger.logWarning("onMemberAdded: ${member.identity}", tag = "PrilavikChatService")
        val channel =
            channelsLiveData.value
                ?.firstOrNull {
                    // A Twilio channel that matches no listed key is ignored.
                    it.key == member.channel?.sid
                }

        if (channel != null) {
            // The count is raised before listeners hear of the change; only listeners registered
            // at this moment receive the actor.
            updateChannel(channel.copy(memberCount = channel.memberCount + 1))
            listenerHolder[channel.id]?.apply {
                GlobalScope.launch {
                    // identity must parse as a Long user id; the name lookup runs off the main
                    // thread, and listeners are called back on Main.
                    val actors = getMembers(listOf(member.identity.toLong()))
                    withContext(Dispatchers.Main) { actors.forEach { actor -> forEach { it.onNewMember(actor) } } }
                }
            }
        }
    }

    fun onMemberDeleted(member: Member) {
        AppLogger.logWarning(
            "Received onMemberDeleted: ${member.identity} ${member.sid} ${member.channel?.sid}",
            tag = "PrilavikChatService"
        )

        // A null identity becomes 0.
        val memberId: Long = member.identity?.toLong() ?: 0L

        val channel =
            channelsLiveData.value
                ?.firstOrNull {
                    it.key == member.channel?.sid }

        if (channel != null) {
            // When the current user is the one removed, the whole channel leaves the list instead
            // of losing one member from its count.
            if (memberId == UserData.userId) {
                removeChannel(channel.id)
            } else {
                updateChannel(channel.copy(memberCount = channel.memberCount - 1))
                // Listeners get the removed member's name after a back-end lookup, delivered on
                // the main thread.
                listenerHolder[channel.id]?.apply {
                    GlobalScope.launch {
                        val actors = getMembers(listOf(memberId))
                        withContext(Dispatchers.Main) { actors.forEach { actor -> forEach { it.onMemberDeleted(actor) } } }
                    }
                }
            }
        }
    }

    fun onMemberUpdated(updateMember: TwilioMemberUpdated) {
        AppLogger.logWarning(
            "Received onMemberUpdated: ${updateMember.member.identity} Reason: ${updateMember.updateReason.value} ${updateMember.updateReason.name}",
            tag = "PrilavikChatService"
        )

        when (updateMember.updateReason) {
            // Only read-position changes are handled; every other update reason is ignored.
            Member.UpdateReason.LAST_CONSUMED_MESSAGE_INDEX -> {
                val channel =
                    channelsLiveData.value?.firstOrNull {
                        it.key == updateMember.member.channel?.sid
                    }
                if (channel != null) {
                    // Another member's read index goes to listeners through onTimeout; the current
                    // user's own read clears the channel's unread count instead.
                    val userId = updateMember.member.identity.toLong()
                    if (userId != UserData.userId) {
                        listenerHolder[channel.id]?.forEach {
                            it.onTimeout(updateMember.member.lastConsumedMessageIndex)
                        }
                    } else {
                        updateChannel(channel.copy(unreadMessages = 0))
                    }
                }
            }
            else -> {}
        }
    }

    //endregion


    fun onChannelRemoved(channel: Channel, member: Member) {
        // Holds the same object lock as onChannelAdded, so changes to the per-channel member sets
        // do not interleave.
        synchronized(this) {
            val channelId = channelsLiveData.value?.firstOrNull { it.key == channel.sid }?.id
                ?: return

            // A channel with no set yet gets a temporary empty one, so its entry is removed and
            // listeners receive an empty list.
            val members = memberList[channelId] ?: mutableSetOf()
            members.remove(member)
            if (members.isEmpty()) {
                memberList.remove(channelId)
            } else {
                memberList[channelId] = members
            }
            listenerHolder[channelId]?.forEach {
                it.onMembersUpdated(members.toList())
            }
        }
    }

    fun onChannelAdded(channel: Channel, member: Member) {
        synchronized(this) {

            val channelId = channelsLiveData.value?.firstOrNull { it.key == channel.sid }?.id
                ?: return

            // The set is created for a channel's first member; listeners receive a copied list,
            // not the live set.
            val members = memberList[channelId] ?: mutableSetOf()
            members.add(member)
            memberList[channelId] = members
            listenerHolder[channelId]?.forEach {
                it.onMembersUpdated(members.toList())
            }
        }
    }

    /**
     * code is 200 with a channel on success, 0 on a parse failure or a missing response, and
     * otherwise the HTTP status with a null channel.
     */
    data class ChannelResult(val code: Int, val channel: ChatChannel?)
}
