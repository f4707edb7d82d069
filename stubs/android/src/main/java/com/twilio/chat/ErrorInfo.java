// Stand-in for the Twilio Programmable Chat Android SDK (not served by any registry): only the
// classes and members the app calls, doing the live part against the back end's replacement.
package com.twilio.chat;

public class ErrorInfo {
    private final int status;
    private final int code;
    private final String message;

    public ErrorInfo(int status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public int getStatus() { return status; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "ErrorInfo(" + status + ", " + code + ", " + message + ")"; }
}
