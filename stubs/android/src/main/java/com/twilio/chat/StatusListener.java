// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, with plain bodies; the live part comes in a later round.
package com.twilio.chat;

public abstract class StatusListener {
    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
    }
}
