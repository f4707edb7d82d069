// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    public enum UpdateReason { ATTRIBUTES, FRIENDLY_NAME, UNIQUE_NAME, STATUS, LAST_MESSAGE, LAST_CONSUMED_MESSAGE_INDEX, NOTIFICATION_LEVEL, USER_ATTRIBUTES }

    public enum SynchronizationStatus {
        NONE(0), IDENTIFIER(1), METADATA(2), ALL(3), FAILED(4);

        private final int value;

        SynchronizationStatus(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    private final String sid;
    private final Attributes attributes;
    private final ChatClient client;
    private final Messages messages = new Messages(this);
    private final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    /** The members by identity; one object a member, so events hand on the same one. */
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private SynchronizationStatus synchronizationStatus = SynchronizationStatus.ALL;

    Channel(String sid, Attributes attributes, ChatClient client) {
        this.sid = sid;
        this.attributes = attributes;
        this.client = client;
    }

    public String getSid() { return sid; }

    public Attributes getAttributes() { return attributes; }

    public Messages getMessages() { return messages; }

    public SynchronizationStatus getSynchronizationStatus() { return synchronizationStatus; }

    public void addListener(ChannelListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) { listeners.remove(listener); }

    public void removeAllListeners() { listeners.clear(); }

    /** The listeners, for the client that delivers this channel's events. */
    List<ChannelListener> getListeners() { return listeners; }

    ChatClient getClient() { return client; }

    /** The member of this JSON ({sid, identity, lastConsumedMessageIndex}), made or updated. */
    Member memberOf(JSONObject json) throws JSONException {
        String identity = json.getString("identity");
        Long index = json.isNull("lastConsumedMessageIndex") ? null : json.getLong("lastConsumedMessageIndex");
        Member member = members.get(identity);
        if (member == null) {
            member = new Member(json.getString("sid"), identity, this, index);
            members.put(identity, member);
        } else {
            member.setLastConsumedMessageIndex(index);
        }
        return member;
    }

    Member removeMember(String identity) { return members.remove(identity); }

    /** Signals the other members that the user is typing in this channel. */
    public void typing() {
        Link.EXECUTOR.execute(() -> {
            try {
                client.link.call("POST", "/Channels/" + sid + "/Typing", "", 10000);
            } catch (IOException ignored) {
                // A lost typing signal is not reported, as with the service.
            }
        });
    }

    @Override
    public String toString() { return "Channel(" + sid + ")"; }
}
