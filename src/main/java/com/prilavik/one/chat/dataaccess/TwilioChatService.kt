/*
 * Wraps the Twilio chat SDK in a single process-wide object. It fetches a chat token over HTTP,
 * creates or reuses one ChatClient, and registers itself as the listener for that client and for
 * each channel it fetches or caches. Channels the client reports are kept in a LiveData list keyed
 * by sid, and typing, consumed-index and removal calls look channels up in that list. Member,
 * message and typing events are passed on to PrilavikChatService, and most other events are only
 * logged. initialize must succeed before the channel calls can do anything, because chatClient
 * stays null until then; shutdown clears the listeners, client and token so the next initialize
 * starts from scratch.
 */
package com.prilavik.one.chat.dataaccess

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.PrilavikOne
import com.prilavik.one.chat.model.TwilioMemberUpdated
import com.prilavik.one.chat.viewmodel.ResultCallback
import com.prilavik.one.common.network.JsonResult
import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.twilio.chat.Attributes
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChannelListener
import com.twilio.chat.ChatClient
import com.twilio.chat.ChatClientListener
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Member
import com.twilio.chat.Message
import com.twilio.chat.User
import com.twilio.chat.internal.HandlerUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object TwilioChatService : ChatClientListener, ChannelListener {

    /**
     * The one client shared by every method. It is null before initialize succeeds and again after
     * shutdown, which is why every use goes through ?. and quietly does nothing when no client is
     * stored.
     */
    @SuppressLint("StaticFieldLeak")
    private var chatClient: ChatClient? = null
    /**
     * initialize treats any non-null value as meaning setup was already done and skips the fetch.
     * shutdown, and the failure callback in initialize, reset it to null.
     */
    private var token: String? = null
    /**
     * Declared as read-only LiveData but backed by MutableLiveData, so writers cast it. Writes
     * made on the main thread set value; writes from coroutines use postValue.
     */
    private val channelsLiveData: LiveData<List<Channel>> = MutableLiveData<List<Channel>>()

    /**
     * Created lazily on first use. It is only used to deliver onReady asynchronously when a token
     * is already present.
     */
    private val handler: Handler by lazy {
        HandlerUtil.setupListenerHandler()
    }

    /**
     * The listener is attached before the ChannelId filter in cacheChannel. A channel that fails
     * the filter is not cached but still sends channel events to this object.
     */
    private fun addChannel(channel: Channel) {
        AppLogger.logWarning("AddChannel ChannelSid: ${channel.sid}", tag = "TwilioChatService")

        channel.addListener(this)
        cacheChannel(channel)
    }

    private fun cacheChannel(channel: Channel) {
        val attributes: Attributes = channel.attributes
        // Elvis binds tighter than >, so this reads (id ?: -1) > 0. For example, ChannelId 42 is
        // cached. A missing key gives optLong's 0 and is skipped, and null attributes JSON gives
        // -1 and is also skipped.
        if (attributes.jsonObject?.optLong("ChannelId") ?: -1 > 0) {
            // Add channel to the cache if it's not already there
            Handler(Looper.getMainLooper()).post {
                val channels =
                    channelsLiveData.value?.toMutableList() ?: mutableListOf()
                // Duplicates are found by sid. If the sid is already cached, the stored Channel
                // object is kept and nothing is published.
                when (channels.firstOrNull { c -> c.sid == channel.sid }) {
                    null -> {
                        channels.add(channel)
                        (channelsLiveData as MutableLiveData<List<Channel>>).value = channels
                    }
                }
            }
        }
    }

    /**
     * An existing client is handed back at once without calling create. Otherwise token must
     * already be set, because the !! throws when it is null.
     */
    private fun createClient(listener: CallbackListener<ChatClient>) {
        val c = this.chatClient
        if (c != null) {
            listener.onSuccess(c)
            return
        }

        val properties = ChatClient.Properties.Builder()
            .setRegion("us1")
            .createProperties()
        val activity = PrilavikOne.requireInstance()
        ChatClient.create(activity, token!!, properties, listener)

    }

    /**
     * On a non-JSON response or an empty token (an error's JSON body carries none), a log line is
     * written and the listener's onError is called.
     */
    private fun getAccessToken(listener: CallbackListener<ChatClient>): Job = GlobalScope.launch {

        // Runs in GlobalScope, so it is tied to no lifecycle. The listener's callbacks are made
        // from this coroutine, not on the main thread.
        val result = HttpHelper.get("chat/token/1")
        if (result is JsonResult) {
            // optString returns an empty string when the key is missing, so a missing token and a
            // blank one both take the failure branch.
            token = result.data.optString("token")
            when {
                token.isNullOrEmpty() -> {
                    AppLogger.logInfo(
                        "Access Token task has failed, null token in response",
                        tag = "TwilioChatService"
                    )
                    listener.onError(ErrorInfo(result.response?.code ?: 0, 0, "No chat token in the response"))
                }
                else -> {
                    AppLogger.logWarning(
                        "Access Token task complete",
                        tag = "TwilioChatService"
                    )
                    // If a client is already stored, createClient returns it at once, so the
                    // caller's onSuccess gets the same instance again.
                    createClient(ResultCallback({ listener.onError(it) }) {
                        val c = it
                        // Registers this object for client events every time, on reuse as well as
                        // on first creation.
                        c.setListener(this@TwilioChatService)
                        listener.onSuccess(c)
                    })
                    // Pushes the new token to a client that is already stored. While chatClient is
                    // still null this does nothing.
                    chatClient?.updateToken(token, null)
                }
            }
        } else {
            AppLogger.logInfo(
                "Getting access token failure: ${result.data}",
                tag = "TwilioChatService"
            )
            // Status 0 is used when there is no HTTP response to take a code from.
            listener.onError(ErrorInfo(result.response?.code ?: 0, 0, "Getting access token failure: ${result.data}"))
        }
    }

    /**
     * Each key is fetched in its own child coroutine, and the list is published only after every
     * child has resumed with a channel. The client must already exist.
     */
    fun getChannels(channelKeys: List<String>): Job = GlobalScope.launch {

        // Fetch every channel in parallel and publish the list once all are loaded
        val jobs = mutableSetOf<Job>()
        // The result replaces the whole cache rather than merging into it. Channels cached earlier
        // but missing from channelKeys are dropped. The order follows which fetch finishes first,
        // not the order of channelKeys.
        val list = emptyList<Channel>().toMutableList()
        // Child coroutines run on the default dispatcher's threads, so adds to this ArrayList are
        // guarded by the lock.
        val lock = Any()
        channelKeys.forEach { c ->
            jobs.add(launch {
                val channel = suspendCancellableCoroutine<Channel> { conTask ->
                    chatClient?.channels?.getChannel(c, ResultCallback {
                        val cc = it
                        // The listener is attached here, but the ChannelId filter in cacheChannel
                        // is not applied, so this list can hold channels that the event path would
                        // skip.
                        cc.addListener(this@TwilioChatService)
                        // Resuming a continuation that has already been cancelled is avoided by
                        // checking isActive first.
                        if (conTask.isActive) {
                            conTask.resume(cc)

                        }
                    })
                }
                synchronized(lock) {
                    list.add(channel)
                }
            })
        }
        jobs.forEach { it.join() }
        (channelsLiveData as MutableLiveData<List<Channel>>).postValue(list)
    }

    fun getChannels(): LiveData<List<Channel>> = channelsLiveData

    /**
     * Calls onReady exactly once on both paths, success or failure. Callers must therefore check
     * for themselves whether a client exists.
     */
    fun initialize(listener: SyncListener) {
        when (token) {
            null -> {
                getAccessToken(ResultCallback({ errorInfo ->
                    AppLogger.logInfo(
                        "Twilio ChatClient create failed: ${errorInfo.status} - ${errorInfo.message}",
                        tag = "TwilioChatService"
                    )
                    // onReady is also called when creation fails, so callers go on without a
                    // client and must handle chatClient being null. The token is cleared so the
                    // next initialize() tries again.
                    token = null
                    listener.onReady()
                })
                    {

                        AppLogger.logWarning("Twilio ChatClient created", tag = "TwilioChatService")
                        // Stored so that createClient, the channel calls and token refreshes all
                        // reuse this instance.
                        chatClient = it
                        listener.onReady()
                    })
            }
            else -> {
                // onReady is posted through the handler, so even when a token already exists the
                // callback is asynchronous and does not run inside this call. chatClient is not
                // checked on this path.
                handler.post {
                listener.onReady()
            }
            }
        }
    }

    /**
     * Only cached channels are updated. An unknown sid, or a channel whose messages is null, is
     * ignored without any log line.
     */
    fun setLastConsumedIndex(
        sid: String,
        index: Long
    ) {
        val channel = channelsLiveData.value?.firstOrNull { c -> c.sid == sid }
        if(channel != null) {
            channel.messages?.setLastConsumedMessageIndexWithResult(
                index,
                ResultCallback { messageIndex ->
                    AppLogger.logWarning(
                        "setLastConsumedMessageIndexWithResult completed $index $messageIndex",
                        tag = "TwilioChatService"
                    )
                })
        }
    }

    /**
     * Listeners come off the cached channels first, then the cache is cleared, and only then is
     * the client detached and disposed. Clearing token makes the next initialize fetch a new one.
     */
    fun shutdown() {
        channelsLiveData.value?.forEach {
            it.removeAllListeners()
        }
        (channelsLiveData as MutableLiveData<List<Channel>>).postValue(null)

        chatClient?.removeListener()
        chatClient?.dispose()
        chatClient = null
        token = null
    }

    /**
     * Sets value directly, so this must be called on the main thread.
     */
    fun removeChannel(sid: String) {
        val channels = channelsLiveData.value?.toMutableList() ?: mutableListOf()
        val channel =channels.firstOrNull { c->c.sid == sid }
        if(channel != null) {
            channel.removeAllListeners()
            channels.remove(channel)
            (channelsLiveData as MutableLiveData<List<Channel>>).value = channels
        }

    }

    /**
     * These notification callbacks are only logged and change no state.
     */
    override fun onAddedToChannelNotification(channelSid: String?) {
        AppLogger.logWarning("Received onAddedToChannelNotification: $channelSid", tag = "TwilioChatService")
    }

    /**
     * The added, invited, joined and synchronization-change events all go through addChannel, so a
     * channel reported by several of them is cached only once.
     */
    override fun onChannelAdded(channel: Channel) {
        AppLogger.logWarning("Received onChannelAdded: ${channel.sid}", tag = "TwilioChatService")
        addChannel(channel = channel)
    }

    override fun onChannelDeleted(channel: Channel) {
        AppLogger.logWarning("Received onChannelDeleted: ${channel.sid}", tag = "TwilioChatService")
        // minus removes the first element equal to c. Unlike cacheChannel, this writes value
        // directly and does not post to the main looper.
        val c = channelsLiveData.value?.firstOrNull { c -> c.sid == channel.sid }
        when {
            c != null -> {
                c.removeAllListeners()
                (channelsLiveData as MutableLiveData<List<Channel>>).value = channelsLiveData.value?.minus(c)
            }
        }


    }

    override fun onChannelInvited(channel: Channel) {
        AppLogger.logWarning("Received onChannelInvited: ${channel.sid}", tag = "TwilioChatService")
        addChannel(channel = channel)
    }

    override fun onChannelJoined(channel: Channel) {
        AppLogger.logWarning("Received onChannelJoined: ${channel.sid}", tag = "TwilioChatService")
        addChannel(channel = channel)
    }

    override fun onChannelSynchronizationChange(channel: Channel) {
        AppLogger.logWarning(
            "Received onChannelSynchronizationChange: ${channel.sid}",
            tag = "TwilioChatService"
        )
        addChannel(channel = channel)
    }

    /**
     * Only logged; the cached list is not republished for updates.
     */
    override fun onChannelUpdated(channel: Channel, reason: Channel.UpdateReason) {
        AppLogger.logWarning("Received onChannelUpdated: ${channel.sid}", tag = "TwilioChatService")
    }

    override fun onClientSynchronization(status: ChatClient.SynchronizationStatus) {
        AppLogger.logWarning("Received onClientSynchronization: ${status.value}", tag = "TwilioChatService")
    }

    override fun onConnectionStateChange(connectionState: ChatClient.ConnectionState) {
        AppLogger.logWarning("Received onConnectionStateChange: ${connectionState.name}", tag = "TwilioChatService")
    }

    override fun onError(errorInfo: ErrorInfo) {
        AppLogger.logWarning("Received onError: ${errorInfo.message}", tag = "TwilioChatService")
    }

    override fun onInvitedToChannelNotification(channelSid: String?) {
        AppLogger.logWarning("Received onInvitedToChannelNotification: $channelSid", tag = "TwilioChatService")
    }

    /**
     * Null members are dropped here, so PrilavikChatService only ever gets non-null members.
     */
    override fun onMemberAdded(member: Member?) {
        AppLogger.logWarning("Received onMemberAdded Sid: ${member?.sid}", tag = "TwilioChatService")
        when {
            // Passed on only when member is non-null.
            member != null -> PrilavikChatService.onMemberAdded(member)
        }
    }

    override fun onMemberDeleted(member: Member?) {
        AppLogger.logWarning("Received onMemberDeleted: ${member?.sid}", tag = "TwilioChatService")
        when {
            member != null -> PrilavikChatService.onMemberDeleted(member)
        }
    }

    override fun onMemberUpdated(member: Member?, reason: Member.UpdateReason) {
        AppLogger.logWarning("Received onMemberUpdated: ${member?.sid}", tag = "TwilioChatService")
        when {
            member != null -> PrilavikChatService.onMemberUpdated(TwilioMemberUpdated(member, reason))
        }
    }

    /**
     * Added and updated messages both go to onLastMessageArrived, so an edit is reported the same
     * way as a new message.
     */
    override fun onMessageAdded(message: Message) {
        AppLogger.logWarning("Received onMessageAdded ${message.sid}", tag = "TwilioChatService")
        PrilavikChatService.onLastMessageArrived(message)
    }

    override fun onMessageDeleted(message: Message?) {
        AppLogger.logWarning("Received onMessageDeleted: MessageSid: ${message?.sid}", tag = "TwilioChatService")
    }

    override fun onMessageUpdated(message: Message, reason: Message.UpdateReason) {
        AppLogger.logWarning(
            "Received onMessageUpdated: MessageSid: ${message.sid} Reason: ${reason.name}",
            tag = "TwilioChatService"
        )
        PrilavikChatService.onLastMessageArrived(message)
    }

    override fun onNewMessageNotification(channelSid: String?, messageSid: String?, messageIndex: Long) {
        AppLogger.logWarning("Received onNewMessageNotification: $channelSid $messageSid $messageIndex", tag = "TwilioChatService")
    }

    override fun onNotificationFailed(errorInfo: ErrorInfo) {
        AppLogger.logWarning("Received onNotificationFailed: ${errorInfo.message}", tag = "TwilioChatService");
    }

    override fun onNotificationSubscribed() {
        AppLogger.logWarning("Received onNotificationSubscribed", tag = "TwilioChatService")
    }

    override fun onRemovedFromChannelNotification(channelSid: String?) {
        AppLogger.logWarning(
            "Received onRemovedFromChannelNotification: $channelSid",
            tag = "TwilioChatService"
        )
    }

    override fun onSynchronizationChanged(channel: Channel) {
        AppLogger.logWarning(
            "Received onSynchronizationChanged: ${channel.sid} ${channel.synchronizationStatus}",
            tag = "TwilioChatService"
        )
        // Cached as addChannel does, but no listener is attached here, so a channel first seen
        // through this event gets no further channel callbacks.
        cacheChannel(channel)
        }

    /**
     * Fetches a new token. If a client is already stored, getAccessToken gives it the new token
     * and the success callback stores the same instance again. A failure is only logged and the
     * current client is kept.
     */
    override fun onTokenAboutToExpire() {
        AppLogger.logWarning("Twilio token will expire", tag = "TwilioChatService")
        getAccessToken(ResultCallback({ errorInfo ->
            AppLogger.logInfo(
                "Twilio ChatClient update failed: ${errorInfo.status} - ${errorInfo.message}",
                tag = "TwilioChatService"
            )
        })
            {
                AppLogger.logWarning("Twilio ChatClient updated", tag = "TwilioChatService")
                chatClient = it
            })
    }

    /**
     * Handled the same way as onTokenAboutToExpire.
     */
    override fun onTokenExpired() {
        AppLogger.logWarning("Twilio token expired", tag = "TwilioChatService")
        getAccessToken(ResultCallback({ errorInfo ->
            AppLogger.logInfo(
                "Twilio ChatClient update failed: ${errorInfo.status} - ${errorInfo.message}",
                tag = "TwilioChatService"
            )
        })
            {
                AppLogger.logWarning(
                    "Twilio ChatClient updated",
                    tag = "TwilioChatService"
                )
                chatClient = it
            })
    }


    override fun onTypingEnded(channel: Channel?, member: Member?) {
        AppLogger.logWarning("Received onTypingEnded: ${member?.sid}", tag = "TwilioChatService")
        when{
            // The event is passed on only when both channel and member are non-null. A typing end
            // is reported as PrilavikChatService.onChannelRemoved.
            channel != null -> when {
                member != null -> PrilavikChatService.onChannelRemoved(channel, member)
            }
        }

    }

    override fun onTypingStarted(channel: Channel?, member: Member?) {
        AppLogger.logWarning("Received onTypingStarted: ${member?.sid}", tag = "TwilioChatService")
        when{
            // A typing start is passed on as PrilavikChatService.onChannelAdded, with the same
            // non-null checks as onTypingEnded.
            channel != null -> when {
                member != null -> PrilavikChatService.onChannelAdded(channel, member)
            }
        }
    }

    /**
     * User subscription and update events are only logged.
     */
    override fun onUserSubscribed(user: User) {
        AppLogger.logWarning("Received onUserSubscribed: ${user.friendlyName}", tag = "TwilioChatService")
    }

    override fun onUserUnsubscribed(user: User) {
        AppLogger.logWarning("Received onUserUnsubscribed: ${user.friendlyName}", tag = "TwilioChatService")
    }

    override fun onUserUpdated(user: User, reason: User.UpdateReason) {
        AppLogger.logWarning("Received onUserUpdated: ${user.friendlyName}", tag = "TwilioChatService")
    }

    /**
     * Only cached channels can send typing signals. An unknown sid is ignored without any log
     * line.
     */
    fun startTyping(sid: String) {
        val channel = channelsLiveData.value?.firstOrNull { c -> c.sid == sid }
        if(channel != null) {
            channel.typing()
            AppLogger.logWarning("Started typing $sid}", tag = "TwilioChatService")
        }
    }
}
