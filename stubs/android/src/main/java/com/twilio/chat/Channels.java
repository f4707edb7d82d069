// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The client's channels, looked up by sid. */
public class Channels {
    private final ChatClient client;
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    Channels(ChatClient client) {
        this.client = client;
    }

    /**
     * Hands the channel with this sid to the listener: a known one at once, another one after
     * asking the live side (an error if the user is no member of it).
     */
    public void getChannel(String channelSidOrUniqueName, CallbackListener<Channel> listener) {
        Channel channel = channels.get(channelSidOrUniqueName);
        if (channel != null) {
            listener.onSuccess(channel);
            return;
        }
        Link.EXECUTOR.execute(() -> {
            try {
                Channel loaded = client.channelOf(client.link.call("GET", "/Channels/" + channelSidOrUniqueName, null, 20000));
                client.handler.post(() -> listener.onSuccess(loaded));
            } catch (Exception e) {
                client.handler.post(() -> listener.onError(new ErrorInfo(404, 50300, "Channel not found: " + channelSidOrUniqueName)));
            }
        });
    }

    Channel find(String sid) { return channels.get(sid); }

    void put(Channel channel) { channels.put(channel.getSid(), channel); }
}
