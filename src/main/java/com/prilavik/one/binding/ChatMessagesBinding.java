package com.prilavik.one.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChatMessagesBinding extends ViewDataBinding {
    @NonNull
    public final ToolbarActionBinding appBar;
    @NonNull
    public final RecyclerView messagesList;
    @NonNull
    public final RecyclerView attachmentsList;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final ImageButton sendButton;
    @NonNull
    public final EditText messageInput;
    @Bindable
    protected boolean mLoading;
    @Bindable
    protected boolean mEmpty;
    @Bindable
    protected boolean mShowMessages;
    @Bindable
    protected View.OnClickListener mSendClickListener;
    @Bindable
    protected boolean mInputEnabled;
    @Bindable
    protected String mSearchQuery;

    protected ChatMessagesBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull ToolbarActionBinding appBar, @NonNull RecyclerView messagesList, @NonNull RecyclerView attachmentsList, @NonNull ProgressBar progressBar, @NonNull FrameLayout contentFrame, @NonNull ImageButton sendButton, @NonNull EditText messageInput) {
        super(bindingComponent, root, localFieldCount);
        this.appBar = appBar;
        // Links the included toolbar binding to this one, so its rebind requests are routed
        // through this binding.
        setContainedBinding(this.appBar);
        this.messagesList = messagesList;
        this.attachmentsList = attachmentsList;
        this.progressBar = progressBar;
        this.contentFrame = contentFrame;
        this.sendButton = sendButton;
        this.messageInput = messageInput;
    }

    public abstract void setLoading(boolean loading);

    public abstract void setEmpty(boolean empty);

    public abstract void setShowMessages(boolean showMessages);

    public abstract void setSendClickListener(@Nullable View.OnClickListener sendClickListener);

    public abstract void setInputEnabled(boolean inputEnabled);

    public abstract void setSearchQuery(@Nullable String searchQuery);
}
