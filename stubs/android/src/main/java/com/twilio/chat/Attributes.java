// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** A channel's or message's attributes; only the JSON-object form is used. */
public class Attributes {
    private final JSONObject jsonObject;

    public Attributes(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public static Attributes parse(String json) {
        try {
            return new Attributes(json == null ? null : new JSONObject(json));
        } catch (JSONException e) {
            return new Attributes(null);
        }
    }

    /** The attributes as a JSON object, or null when they are not one. */
    public JSONObject getJSONObject() { return jsonObject; }

    @Override
    public String toString() { return String.valueOf(jsonObject); }
}
