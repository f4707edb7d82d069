// Stand-in for the Merlin connectivity library (not served by any registry): callback on disconnect.
package com.novoda.merlin;

public interface Disconnectable {
    void onDisconnect();
}
