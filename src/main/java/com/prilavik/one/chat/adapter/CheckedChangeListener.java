/*
 * Turns a compound button's checked change into a call to a callback, adding the row position
 * fixed when the listener is made, so one callback can serve many rows.
 */
package com.prilavik.one.chat.adapter;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Final, so a row that moves to another position needs a new listener.
     */
    final int position;
    final PositionCheckedCallback listener;

    // interface through which to return the position attribute
    public interface PositionCheckedCallback {
        void onPositionChecked(int position, CompoundButton buttonView, boolean isChecked);
    }

    public CheckedChangeListener(PositionCheckedCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onPositionChecked(position, buttonView, isChecked);
    }
}
