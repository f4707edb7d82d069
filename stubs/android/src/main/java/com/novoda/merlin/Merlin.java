// Stand-in for the Merlin connectivity library (not served by any registry): follows the default
// network through ConnectivityManager's network callback and reports changes on the main thread
// (onAvailable -> connect, onLost of the default network -> disconnect).
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class Merlin {
    private final ConnectivityManager connectivityManager;
    private final MerlinsBeard beard;
    private final boolean connectableEnabled;
    private final boolean disconnectableEnabled;
    private final boolean bindableEnabled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Set<Connectable> connectables = new LinkedHashSet<>();
    private final Set<Disconnectable> disconnectables = new LinkedHashSet<>();
    private final Set<Bindable> bindables = new LinkedHashSet<>();

    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean connected;

    private Merlin(Context context, Builder builder) {
        this.connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.beard = new MerlinsBeard(context);
        this.connectableEnabled = builder.connectable;
        this.disconnectableEnabled = builder.disconnectable;
        this.bindableEnabled = builder.bindable;
    }

    /** Starts following the default network; bindables get the current status. */
    public void bind() {
        connected = beard.isConnected();
        if (networkCallback == null && connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    mainHandler.post(() -> changeTo(true));
                }

                @Override
                public void onLost(Network network) {
                    mainHandler.post(() -> changeTo(false));
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
        final boolean status = connected;
        mainHandler.post(() -> {
            if (!bindableEnabled) return;
            NetworkStatus networkStatus = status
                    ? NetworkStatus.newAvailableInstance()
                    : NetworkStatus.newUnavailableInstance();
            for (Bindable bindable : new ArrayList<>(bindables)) {
                bindable.onBind(networkStatus);
            }
        });
    }

    /** Stops following the network. Registered callbacks are kept for the next bind. */
    public void unbind() {
        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        }
        networkCallback = null;
    }

    /**
     * A callback type that the builder did not enable is still stored here without complaint, and
     * it is never called, while the real Merlin throws IllegalStateException when a callback is
     * registered without its with...Callbacks() call on the builder.
     */
    public void registerConnectable(Connectable connectable) {
        connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void registerBindable(Bindable bindable) {
        bindables.add(bindable);
    }

    /** Runs on the main thread; reports only real changes of state. */
    private void changeTo(boolean nowConnected) {
        if (networkCallback == null || nowConnected == connected) {
            return;
        }
        connected = nowConnected;
        if (nowConnected) {
            if (!connectableEnabled) return;
            for (Connectable connectable : new ArrayList<>(connectables)) {
                connectable.onConnect();
            }
        } else {
            if (!disconnectableEnabled) return;
            for (Disconnectable disconnectable : new ArrayList<>(disconnectables)) {
                disconnectable.onDisconnect();
            }
        }
    }

    public static class Builder {
        private boolean connectable;
        private boolean disconnectable;
        private boolean bindable;

        public Builder withConnectableCallbacks() {
            connectable = true;
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            disconnectable = true;
            return this;
        }

        public Builder withBindableCallbacks() {
            bindable = true;
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context, this);
        }
    }
}
