// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

import android.content.Context;
import android.os.Handler;

import com.twilio.chat.internal.HandlerUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of one identity: loads the user's channels when created, then follows the live side's
 * events (long poll) and hands them to the listeners on the thread that created the client (the
 * main thread when that one has no looper).
 */
public class ChatClient {
    public enum SynchronizationStatus {
        STARTED(0), CHANNELS_COMPLETED(1), COMPLETED(2), FAILED(3);

        private final int value;

        SynchronizationStatus(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    public enum ConnectionState { CONNECTING, CONNECTED, DISCONNECTED, DENIED, FATAL_ERROR, UNKNOWN }

    public static class Properties {
        private final String region;

        Properties(String region) { this.region = region; }

        public String getRegion() { return region; }

        public static class Builder {
            private String region = "us1";

            public Builder setRegion(String region) {
                this.region = region;
                return this;
            }

            public Properties createProperties() { return new Properties(region); }
        }
    }

    /** How long a member shows as typing after their last typing signal. */
    static final long TYPING_TIMEOUT_MS = 5000;

    private final Context context;
    private final Properties properties;
    final Link link;
    final Handler handler;
    private final Channels channels = new Channels(this);
    private volatile ChatClientListener listener;
    private volatile boolean disposed;
    private long seq;
    /** Pending typing ends by channel sid and identity; used on the listener thread only. */
    private final Map<String, Runnable> typingEnds = new HashMap<>();

    protected ChatClient(Context context, Link link, Properties properties, Handler handler) {
        this.context = context;
        this.link = link;
        this.properties = properties;
        this.handler = handler;
    }

    /** Creates a client for this access token, loads its channels and hands it to the listener. */
    public static void create(Context context, String token, Properties properties, CallbackListener<ChatClient> listener) {
        Link link = token == null ? null : Link.of(token);
        if (link == null) {
            listener.onError(new ErrorInfo(401, 20101, "Invalid access token"));
            return;
        }
        Handler handler = HandlerUtil.setupListenerHandler();
        ChatClient client = new ChatClient(context, link, properties, handler);
        Link.EXECUTOR.execute(() -> {
            try {
                JSONObject snapshot = link.call("GET", "/Channels", null, 20000);
                JSONArray list = snapshot.getJSONArray("channels");
                for (int i = 0; i < list.length(); i++) client.channelOf(list.getJSONObject(i));
                client.seq = snapshot.getLong("seq");
            } catch (IOException | JSONException e) {
                handler.post(() -> listener.onError(new ErrorInfo(0, 50000, "Chat client not created: " + e.getMessage())));
                return;
            }
            handler.post(() -> {
                listener.onSuccess(client);
                ChatClientListener l = client.listener;
                // Only COMPLETED is ever sent, and only to a listener set during onSuccess; the
                // real chat SDK also reports STARTED and CHANNELS_COMPLETED while it synchronizes.
                if (l != null) l.onClientSynchronization(SynchronizationStatus.COMPLETED);
                Link.EXECUTOR.execute(client::followEvents);
            });
        });
    }

    public Channels getChannels() { return channels; }

    public void setListener(ChatClientListener listener) { this.listener = listener; }

    public void removeListener() { this.listener = null; }

    public void updateToken(String token, StatusListener listener) {
        // The new token is only kept for later requests, and success is reported at once on the
        // caller's thread; the real SDK hands the token to the service and reports the outcome
        // asynchronously.
        link.token = token;
        if (listener != null) listener.onSuccess();
    }

    /**
     * This is CONNECTED until dispose, whatever the event poll is doing; the real SDK tracks the
     * actual connection and reports changes through onConnectionStateChange, which this stub never
     * calls.
     */
    public ConnectionState getConnectionState() { return disposed ? ConnectionState.DISCONNECTED : ConnectionState.CONNECTED; }

    public void shutdown() { dispose(); }

    public void dispose() {
        disposed = true;
        listener = null;
    }

    /** The channel of this JSON ({sid, attributes, members}), made or updated. */
    Channel channelOf(JSONObject json) throws JSONException {
        String sid = json.getString("sid");
        Channel channel = channels.find(sid);
        if (channel == null) {
            channel = new Channel(sid, new Attributes(json.getJSONObject("attributes")), this);
            channels.put(channel);
        }
        JSONArray members = json.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            Member member = channel.memberOf(members.getJSONObject(i));
            if (link.identity.equals(member.getIdentity())) channel.getMessages().setLastConsumed(member.getLastConsumedMessageIndex());
        }
        return channel;
    }

    private void followEvents() {
        while (!disposed) {
            try {
                JSONObject answer = link.call("GET", "/Events?wait=10&since=" + seq, null, 30000);
                JSONArray events = answer.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    // A joined channel is known at once, so getChannel finds it before its event is handed on.
                    Channel joined = "channelJoined".equals(event.getString("type")) ? channelOf(event.getJSONObject("channel")) : null;
                    handler.post(() -> deliver(event, joined));
                }
                seq = answer.getLong("seq");
            } catch (IOException | JSONException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private void deliver(JSONObject event, Channel joined) {
        if (disposed) return;
        try {
            String type = event.getString("type");
            if (joined != null) {
                ChatClientListener l = listener;
                if (l != null) l.onChannelJoined(joined);
                return;
            }
            Channel channel = channels.find(event.getString("channelSid"));
            if (channel == null) return;
            switch (type) {
                case "messageAdded": {
                    Message message = new Message(event.getString("sid"), event.getLong("index"), new Attributes(event.getJSONObject("attributes")));
                    for (ChannelListener l : channel.getListeners()) l.onMessageAdded(message);
                    break;
                }
                case "memberAdded": {
                    Member member = channel.memberOf(event.getJSONObject("member"));
                    for (ChannelListener l : channel.getListeners()) l.onMemberAdded(member);
                    break;
                }
                case "memberDeleted": {
                    Member member = channel.removeMember(event.getJSONObject("member").getString("identity"));
                    if (member != null) for (ChannelListener l : channel.getListeners()) l.onMemberDeleted(member);
                    break;
                }
                case "memberUpdated": {
                    Member member = channel.memberOf(event.getJSONObject("member"));
                    if (link.identity.equals(member.getIdentity())) channel.getMessages().setLastConsumed(member.getLastConsumedMessageIndex());
                    // The reason is always LAST_CONSUMED_MESSAGE_INDEX here, even when another
                    // member field changed; the real SDK passes the reason that applies.
                    for (ChannelListener l : channel.getListeners()) l.onMemberUpdated(member, Member.UpdateReason.LAST_CONSUMED_MESSAGE_INDEX);
                    break;
                }
                case "typingStarted": {
                    Member member = channel.memberOf(event.getJSONObject("member"));
                    String key = channel.getSid() + "/" + member.getIdentity();
                    Runnable pending = typingEnds.remove(key);
                    if (pending != null) {
                        handler.removeCallbacks(pending);
                    } else {
                        for (ChannelListener l : channel.getListeners()) l.onTypingStarted(channel, member);
                    }
                    Runnable end = () -> {
                        typingEnds.remove(key);
                        for (ChannelListener l : channel.getListeners()) l.onTypingEnded(channel, member);
                    };
                    typingEnds.put(key, end);
                    handler.postDelayed(end, TYPING_TIMEOUT_MS);
                    break;
                }
                // Other event types are dropped, so onChannelAdded, onChannelDeleted and
                // onUserUpdated never fire in this stub, unlike the real SDK.
                default:
                    break;
            }
        } catch (JSONException e) {
            ChatClientListener l = listener;
            if (l != null) l.onError(new ErrorInfo(0, 50001, "Unreadable event: " + event));
        }
    }
}
