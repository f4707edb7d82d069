/*
 * Holds the two text views of the chat_conversation_created_by layout and two bindable strings.
 * Callers get an instance from inflate, pass values through the abstract setters that a concrete
 * subclass implements, and read them back through getters that return the protected fields.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

/**
 * The "started by" header of a conversation: createdAt is its text ("Started by X"), createdDate
 * the date.
 */
public abstract class ChatConversationCreatedByBinding extends ViewDataBinding {
    @NonNull
    public final TextView createdBy;
    @NonNull
    public final TextView createdTimestamp;
    /**
     * Stays null until a subclass writes it; getCreatedAt returns it as stored.
     */
    @Bindable
    protected String mCreatedAt;
    @Bindable
    protected String mCreatedDate;

    protected ChatConversationCreatedByBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull TextView createdBy, @NonNull TextView createdTimestamp) {
        super(bindingComponent, root, localFieldCount);
        this.createdBy = createdBy;
        this.createdTimestamp = createdTimestamp;
    }

    @NonNull
    public static ChatConversationCreatedByBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default binding component, so callers do not have to supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ChatConversationCreatedByBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if this layout resource maps to a subclass of this type. As with
        // LayoutInflater, root may be null when attachToRoot is false.
        return (ChatConversationCreatedByBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chat_conversation_created_by, root, attachToRoot, bindingComponent);
    }

    /**
     * Abstract: the concrete binding decides how the value reaches mCreatedAt and the views.
     */
    public abstract void setCreatedAt(@Nullable String createdAt);

    public abstract void setCreatedDate(@Nullable String createdDate);

    @Nullable
    public String getCreatedAt() {
        return mCreatedAt;
    }

    @Nullable
    public String getCreatedDate() {
        return mCreatedDate;
    }
}
