// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, with plain bodies; the live part comes in a later round.
package com.twilio.chat;

/** A channel's messages; only the read horizon is used. */
public class Messages {
    private Long lastConsumedMessageIndex;

    public Long getLastConsumedMessageIndex() { return lastConsumedMessageIndex; }

    /** Sets the user's read horizon and hands the channel's unread count to the listener (0 here). */
    public void setLastConsumedMessageIndexWithResult(long index, CallbackListener<Long> listener) {
        lastConsumedMessageIndex = index;
        if (listener != null) listener.onSuccess(0L);
    }
}
