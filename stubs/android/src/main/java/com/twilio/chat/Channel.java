// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, with plain bodies; the live part comes in a later round.
package com.twilio.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private final Messages messages = new Messages();
    private final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    private SynchronizationStatus synchronizationStatus = SynchronizationStatus.ALL;

    public Channel(String sid, Attributes attributes) {
        this.sid = sid;
        this.attributes = attributes;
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

    /** Signals that the user is typing in this channel. */
    public void typing() {
    }

    @Override
    public String toString() { return "Channel(" + sid + ")"; }
}
