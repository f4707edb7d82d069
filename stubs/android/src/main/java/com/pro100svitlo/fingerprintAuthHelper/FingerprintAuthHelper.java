// Stand-in for the fingerprint helper library (not served by any registry). A fingerprint reader is
// a device: this plain stand-in reads no sensor. Hardware and enrolment come from
// FingerprintManagerCompat (Robolectric: ShadowFingerprintManager + FEATURE_FINGERPRINT); a touch is
// reported by a test driver through the static reportTouch(boolean).
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintAuthHelper {
    /** A touch that was not recognised; the user may touch again. */
    public static final int ERROR_NOT_RECOGNIZED = 201;
    /** Too many failed touches: listening stops until the lockout ends (the caller closes its dialog). */
    public static final int ERROR_LOCKED_OUT = 207;

    static final int MAX_FAILED_TOUCHES = 5;
    static final long LOCKOUT_MILLIS = 30_000L;
    private static final String STATE_LOCKOUT_LEFT = "fingerprintAuthHelper.lockoutMillisLeft";

    /** The helper that is listening now, if any; a test driver's touch goes to it. */
    private static FingerprintAuthHelper listeningHelper;

    private final Context context;
    private FahListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean listening;
    private int failedTouches;
    private long lockoutEndsAt; // SystemClock.elapsedRealtime(); 0 when not locked

    private final Runnable lockoutTick = new Runnable() {
        @Override
        public void run() {
            long left = lockoutMillisLeft();
            if (listener != null) {
                listener.onFingerprintListening(false, left);
            }
            if (left > 0) {
                mainHandler.postDelayed(this, Math.min(1000L, left));
            } else {
                lockoutEndsAt = 0;
                failedTouches = 0;
            }
        }
    };

    private FingerprintAuthHelper(Context context, FahListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    // --- test driver ------------------------------------------------------------------------

    /**
     * Plays a finger on the reader: success or failure goes to the helper that is listening.
     * Returns false when no helper is listening. Call it on the main thread (or it is posted there).
     */
    public static boolean reportTouch(final boolean success) {
        final FingerprintAuthHelper helper = listeningHelper;
        if (helper == null) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            helper.touch(success);
        } else {
            helper.mainHandler.post(() -> helper.touch(success));
        }
        return true;
    }

    /** True while some helper is listening for a touch. */
    public static boolean isAnyListening() {
        return listeningHelper != null;
    }

    // --- members the app calls --------------------------------------------------------------

    public boolean isHardwareEnable() {
        try {
            return FingerprintManagerCompat.from(context).isHardwareDetected();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean isFingerprintEnrolled() {
        try {
            return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when the user may use the reader now: hardware, a finger enrolled and no lockout. */
    public boolean canListenByUser() {
        return isHardwareEnable() && isFingerprintEnrolled() && lockoutMillisLeft() == 0;
    }

    /** Starts listening; false when locked out or without hardware or enrolled finger. */
    public boolean startListening() {
        long left = lockoutMillisLeft();
        if (left > 0) {
            startLockoutTicks();
            return false;
        }
        if (!isHardwareEnable() || !isFingerprintEnrolled()) {
            return false;
        }
        listening = true;
        listeningHelper = this;
        if (listener != null) {
            listener.onFingerprintListening(true, 0);
        }
        return true;
    }

    public boolean stopListening() {
        boolean wasListening = listening;
        listening = false;
        if (listeningHelper == this) {
            listeningHelper = null;
        }
        if (wasListening && listener != null) {
            listener.onFingerprintListening(false, lockoutMillisLeft());
        }
        return wasListening;
    }

    public void onDestroy() {
        listening = false;
        if (listeningHelper == this) {
            listeningHelper = null;
        }
        mainHandler.removeCallbacks(lockoutTick);
        listener = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(STATE_LOCKOUT_LEFT, lockoutMillisLeft());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        long left = savedInstanceState.getLong(STATE_LOCKOUT_LEFT, 0L);
        if (left > 0) {
            lockoutEndsAt = SystemClock.elapsedRealtime() + left;
            failedTouches = MAX_FAILED_TOUCHES;
            startLockoutTicks();
        }
    }

    // --- inside -----------------------------------------------------------------------------

    private void touch(boolean success) {
        if (!listening || listener == null) {
            return;
        }
        if (success) {
            failedTouches = 0;
            stopListening();
            listener.onFingerprintStatus(true, 0, null);
            return;
        }
        failedTouches++;
        if (failedTouches >= MAX_FAILED_TOUCHES) {
            lockoutEndsAt = SystemClock.elapsedRealtime() + LOCKOUT_MILLIS;
            listening = false;
            if (listeningHelper == this) {
                listeningHelper = null;
            }
            listener.onFingerprintStatus(false, ERROR_LOCKED_OUT,
                    "Too many attempts. Try again later.");
            startLockoutTicks();
        } else {
            listener.onFingerprintStatus(false, ERROR_NOT_RECOGNIZED, "Fingerprint not recognized.");
        }
    }

    private void startLockoutTicks() {
        mainHandler.removeCallbacks(lockoutTick);
        mainHandler.post(lockoutTick);
    }

    private long lockoutMillisLeft() {
        if (lockoutEndsAt == 0) {
            return 0;
        }
        return Math.max(0, lockoutEndsAt - SystemClock.elapsedRealtime());
    }

    public static class Builder {
        private final Context context;
        private final FahListener listener;

        public Builder(Context context, FahListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(context, listener);
        }
    }
}
