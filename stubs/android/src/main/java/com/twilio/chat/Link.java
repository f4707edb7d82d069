// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls. This file: the connection to the live side of the back end's
// replacement (`twilio/*`), whose address and identity the access token carries.
package com.twilio.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/** HTTP calls to the live side, made off the caller's thread. */
final class Link {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "twilio-chat");
        t.setDaemon(true);
        return t;
    });

    final String endpoint;
    final String identity;
    volatile String token;

    private Link(String endpoint, String identity, String token) {
        this.endpoint = endpoint;
        this.identity = identity;
        this.token = token;
    }

    /** Reads the grants of a JWT access token: identity and chat.endpoint_url; null if it has none. */
    static Link of(String token) {
        try {
            String[] parts = token.split("\\.");
            JSONObject grants = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                .getJSONObject("grants");
            return new Link(grants.getJSONObject("chat").getString("endpoint_url"), grants.getString("identity"), token);
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    /** Sends the request and returns the JSON answer; an error status throws. */
    JSONObject call(String method, String path, String body, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(readTimeoutMs);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (status >= 300) {
            connection.disconnect();
            throw new IOException(method + " " + path + ": " + status);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("Not JSON: " + text, e);
        }
    }
}
