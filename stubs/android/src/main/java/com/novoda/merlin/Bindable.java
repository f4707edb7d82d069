// Stand-in for the Merlin connectivity library (not served by any registry): callback with the
// network status at the moment Merlin is bound.
package com.novoda.merlin;

public interface Bindable {
    void onBind(NetworkStatus networkStatus);
}
