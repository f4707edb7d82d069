/*
 * Turns a view click into a call to a callback, adding the position fixed when the listener is
 * made, so one callback can serve many rows.
 */
package com.prilavik.one.chat.adapter;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    /**
     * Final, so a moved row needs a new listener.
     */
    final int position;
    final PositionClickCallback listener;

    // interface through which to return the position attribute
    public interface PositionClickCallback {
        void onPositionClick(int position, View view);
    }

    public PositionClickListener(PositionClickCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    public void onClick(View v) {
        listener.onPositionClick(position, v);
    }
}
