// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, with plain bodies; the live part comes in a later round.
package com.twilio.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The client's channels, looked up by sid. */
public class Channels {
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    /** Hands the channel with this sid to the listener, or an error if the client knows none. */
    public void getChannel(String channelSidOrUniqueName, CallbackListener<Channel> listener) {
        Channel channel = channels.get(channelSidOrUniqueName);
        if (channel != null) listener.onSuccess(channel);
        else listener.onError(new ErrorInfo(404, 50300, "Channel not found: " + channelSidOrUniqueName));
    }

    void put(Channel channel) { channels.put(channel.getSid(), channel); }
}
