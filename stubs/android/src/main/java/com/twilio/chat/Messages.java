// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

/** A channel's messages; only the user's read horizon is used. */
public class Messages {
    private final Channel channel;
    private volatile Long lastConsumedMessageIndex;

    Messages(Channel channel) {
        this.channel = channel;
    }

    public Long getLastConsumedMessageIndex() { return lastConsumedMessageIndex; }

    void setLastConsumed(Long index) { lastConsumedMessageIndex = index; }

    /** Sets the user's read horizon and hands the channel's unread count to the listener. */
    public void setLastConsumedMessageIndexWithResult(long index, CallbackListener<Long> listener) {
        lastConsumedMessageIndex = index;
        ChatClient client = channel.getClient();
        Link.EXECUTOR.execute(() -> {
            try {
                long unread = client.link.call("POST", "/Channels/" + channel.getSid() + "/Consumed", String.valueOf(index), 10000).getLong("unread");
                if (listener != null) client.handler.post(() -> listener.onSuccess(unread));
            } catch (Exception e) {
                if (listener != null) client.handler.post(() -> listener.onError(new ErrorInfo(0, 50500, "Read horizon not set: " + e.getMessage())));
            }
        });
    }
}
