// Stand-in for the Google Maps SDK's MapView (play-services-maps needs the phone's Play services
// program, which these machines lack): a FrameLayout in a plain land colour that hands getMapAsync a
// map drawn in it as text, the titles of its markers and of an open info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int LAND = 0xFFE8E6DF;

    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(LAND);
        map = new GoogleMap(this);
    }

    /** Nothing to restore: the map keeps its state while the view lives. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Calls back with the map on the main thread, after the caller's turn, as the SDK does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // The lifecycle that the host passes on; the plain map has nothing to start, stop or save.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
