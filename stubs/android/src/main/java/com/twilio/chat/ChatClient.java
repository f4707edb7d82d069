// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, with plain bodies; the live part comes in a later round.
package com.twilio.chat;

import android.content.Context;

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

    private final Context context;
    private final Properties properties;
    private final Channels channels = new Channels();
    private String token;
    private ChatClientListener listener;

    protected ChatClient(Context context, String token, Properties properties) {
        this.context = context;
        this.token = token;
        this.properties = properties;
    }

    /** Creates a client for this access token and hands it to the listener. */
    public static void create(Context context, String token, Properties properties, CallbackListener<ChatClient> listener) {
        if (token == null || token.isEmpty()) {
            listener.onError(new ErrorInfo(401, 20101, "Invalid access token"));
            return;
        }
        listener.onSuccess(new ChatClient(context, token, properties));
    }

    public Channels getChannels() { return channels; }

    public void setListener(ChatClientListener listener) { this.listener = listener; }

    public void removeListener() { this.listener = null; }

    public void updateToken(String token, StatusListener listener) {
        this.token = token;
        if (listener != null) listener.onSuccess();
    }

    public ConnectionState getConnectionState() { return ConnectionState.CONNECTED; }

    public void shutdown() { dispose(); }

    public void dispose() {
        listener = null;
    }
}
