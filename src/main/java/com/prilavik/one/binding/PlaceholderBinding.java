package com.prilavik.one.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilavik.one.views.PlaceholderView;

/**
 * Content of a chat message bubble (chat_conversation_message_content): text, picture, the
 * placeholder shown while the picture loads, and the sent/read status icon. The booleans stay
 * false and the listener stays null until their setters run.
 */
public abstract class PlaceholderBinding extends ViewDataBinding {

    public final ImageView chatImage;

    public final ImageView status;

    public final TextView messageText;

    public final PlaceholderView placeholder;
    protected boolean loading;
    protected boolean empty;
    protected boolean imageOnly;
    protected boolean placeholderVisible;
    protected View.OnClickListener onClickListener;
    /**
     * Each view is stored exactly as passed. The subclass decides the order.
     */
    protected PlaceholderBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView chatImage
        , ImageView status
        , TextView messageText
        , PlaceholderView placeholder
        ) {
        super(bindingComponent, root, localFieldCount);
        this.chatImage = chatImage;
        this.status = status;
        this.messageText = messageText;
        this.placeholder = placeholder;
    }

    /** Shows the picture. */
    public abstract void setLoading( boolean loading);
    /** Shows the placeholder and spinner while the picture loads. */
    public abstract void setEmpty( boolean empty);
    /** Hides the text of a message that is only a picture. */
    public abstract void setImageOnly( boolean imageOnly);
    /** Shows the status icon. */
    public abstract void setPlaceholderVisible( boolean placeholderVisible);
    /** Listener of the picture. */
    public abstract void setOnClickListener( View.OnClickListener onClickListener);

    public boolean getLoading() {
        return loading;
    }

    public boolean getEmpty() {
        return empty;
    }

    public boolean getImageOnly() {
        return imageOnly;
    }

    public boolean isPlaceholderVisible() {
        return placeholderVisible;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
