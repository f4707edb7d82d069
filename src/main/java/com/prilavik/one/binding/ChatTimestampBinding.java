/*
 * Gives typed access to the views of the chat_conversation_timestamp layout: its TextView and a
 * timestamp variable whose binding a concrete subclass supplies through setTimestamp.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

public abstract class ChatTimestampBinding extends ViewDataBinding {

    public final TextView timestampView;
    protected String timestamp;

    protected ChatTimestampBinding(Object bindingComponent, View view, int reserved, TextView timestampView) {
        super(bindingComponent, view, reserved);
        this.timestampView = timestampView;
    }

    public static ChatTimestampBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ChatTimestampBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal inflates the layout and returns the binding created for it, so this cast
        // holds only while that layout's generated binding is this type.
        return (ChatTimestampBinding)ViewDataBinding.inflateInternal(inflater, R.layout.chat_conversation_timestamp, root, attachToRoot, bindingComponent);
    }

    public abstract void setTimestamp(String timestamp);

    /**
     * Returns the field as it stands; nothing in this class writes it, so it stays null until a
     * subclass or same-package code assigns it.
     */
    public String getTimestamp() {
        return timestamp;
    }
}
