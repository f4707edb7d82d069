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

public abstract class ChatConversationCreatedByBinding extends ViewDataBinding {
    @NonNull
    public final TextView creatorNameView;
    @NonNull
    public final TextView createdAtView;
    @Bindable
    protected String mCreatorName;
    @Bindable
    protected String mCreatedAt;

    protected ChatConversationCreatedByBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull TextView creatorNameView, @NonNull TextView createdAtView) {
        super(bindingComponent, root, localFieldCount);
        this.creatorNameView = creatorNameView;
        this.createdAtView = createdAtView;
    }

    @NonNull
    public static ChatConversationCreatedByBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates using the app's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ChatConversationCreatedByBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast expects chat_conversation_created_by to be bound to a subclass of this type.
        return (ChatConversationCreatedByBinding) ViewDataBinding.inflateInternal(inflater, R.layout.chat_conversation_created_by, root, attachToRoot, bindingComponent);
    }

    public abstract void setCreatorName(@Nullable String creatorName);

    public abstract void setCreatedAt(@Nullable String createdAt);
}
