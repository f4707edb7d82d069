// Stand-in for the fingerprint helper library (not served by any registry): what the helper reports.
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {
    /**
     * Result of one touch. On failure errorType is one of the FingerprintAuthHelper.ERROR_* codes;
     * on success it is 0 and message is null.
     */
    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence message);

    /**
     * Called when listening starts or stops. millisFromNow is the time left of a lockout after
     * too many failed touches (0 when not locked); it is called again about once a second while
     * a lockout runs down.
     */
    void onFingerprintListening(boolean listening, long millisFromNow);
}
