/*
 * Declares the header's five views and its four variable fields, leaving the setters to a subclass
 * that copies the values onto the views. The constructor stores each view once, and the getters
 * return the fields as last assigned.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the conversation header (chat_conversation_header): close button, channel
 * icon, title, member names and the settings button.
 */
public abstract class ChatConversationHeaderBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton headerCloseButton;
    @NonNull
    public final ImageView chatConversationIcon;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final ImageButton conversationSettings;
    // variables
    protected String title;
    /**
     * title and subtitle hold the texts; clickListener and listener hold the close and settings
     * listeners respectively, per the setter docs below. All start null.
     */
    protected String subtitle;
    protected View.OnClickListener clickListener;
    protected View.OnClickListener listener;

    /**
     * Views arrive already located by the subclass; localFieldCount goes to the base class
     * unchanged.
     */
    protected ChatConversationHeaderBaseBinding(Object bindingComponent, View root, int localFieldCount
            , ImageButton headerCloseButton
            , ImageView chatConversationIcon
            , TextView titleView
            , TextView subtitleView
            , ImageButton conversationSettings) {
        super(bindingComponent, root, localFieldCount);
        this.headerCloseButton = headerCloseButton;
        this.chatConversationIcon = chatConversationIcon;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.conversationSettings = conversationSettings;
    }

    /** The channel's title. */
    public abstract void setTitle(@Nullable String title);

    /** The member names under the title; hidden when empty. */
    public abstract void setSubtitle(@Nullable String subtitle);

    /** Listener of the close button. */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    /** Listener of the settings button. */
    public abstract void setListener(@Nullable View.OnClickListener listener);

    /**
     * Getters read the stored fields, so each returns null until its setter has run, and they
     * never read the current text of titleView or subtitleView.
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Nullable
    public View.OnClickListener getListener() {
        return listener;
    }
}
