// Stand-in for the Merlin connectivity library (not served by any registry): callback on connect.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
