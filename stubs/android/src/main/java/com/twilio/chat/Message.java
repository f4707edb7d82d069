// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

public class Message {
    public enum UpdateReason { BODY, ATTRIBUTES }

    private final String sid;
    private final long messageIndex;
    private final Attributes attributes;

    public Message(String sid, long messageIndex, Attributes attributes) {
        this.sid = sid;
        this.messageIndex = messageIndex;
        this.attributes = attributes;
    }

    public String getSid() { return sid; }

    public long getMessageIndex() { return messageIndex; }

    public Attributes getAttributes() { return attributes; }
}
