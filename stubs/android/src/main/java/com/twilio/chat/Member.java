// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

/** A channel member; identity is the back end's user id. */
public class Member {
    public enum UpdateReason {
        LAST_CONSUMED_MESSAGE_INDEX(0), LAST_CONSUMPTION_TIMESTAMP(1), ATTRIBUTES(2);

        private final int value;

        UpdateReason(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    private final String sid;
    private final String identity;
    private final Channel channel;
    private volatile Long lastConsumedMessageIndex;

    public Member(String sid, String identity, Channel channel, Long lastConsumedMessageIndex) {
        this.sid = sid;
        this.identity = identity;
        this.channel = channel;
        this.lastConsumedMessageIndex = lastConsumedMessageIndex;
    }

    public String getSid() { return sid; }

    public String getIdentity() { return identity; }

    public Channel getChannel() { return channel; }

    public Long getLastConsumedMessageIndex() { return lastConsumedMessageIndex; }

    void setLastConsumedMessageIndex(Long index) { lastConsumedMessageIndex = index; }
}
