/*
 * Abstract binding that gathers the views of a chat screen together with seven bindable values.
 * The views are a nested toolbar binding, two RecyclerViews, a progress bar, a content frame, a
 * send button and a search field. Subclasses implement the setters. The getters read the protected
 * fields directly, so they return whatever a subclass last stored and never read state back from
 * the views.
 */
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

/**
 * Base binding for picking chat people (fragment_chat_actor_list): the toolbar, the picked
 * people, a search field and the search result.
 */
public abstract class ChatMessagesBinding extends ViewDataBinding {
    @NonNull
    public final ToolbarActionBinding appBar;
    @NonNull
    public final RecyclerView chatActorList;
    @NonNull
    public final RecyclerView chatActorSearchResult;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final ImageButton sendButton;
    @NonNull
    public final EditText searchText;
    /**
     * Before any setter runs, the four booleans default to false, and mSendClickListener and
     * mSearchQuery default to null.
     */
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
    @Bindable
    protected boolean mShowSearch;

    protected ChatMessagesBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount, @NonNull ToolbarActionBinding appBar, @NonNull RecyclerView chatActorList, @NonNull RecyclerView chatActorSearchResult, @NonNull ProgressBar progressBar, @NonNull FrameLayout contentFrame, @NonNull ImageButton sendButton, @NonNull EditText searchText) {
        super(bindingComponent, root, localFieldCount);
        this.appBar = appBar;
        // Registers the included toolbar binding as contained in this one. A rebind it requests is
        // then routed through this outer binding instead of being scheduled on its own.
        setContainedBinding(this.appBar);
        this.chatActorList = chatActorList;
        this.chatActorSearchResult = chatActorSearchResult;
        this.progressBar = progressBar;
        this.contentFrame = contentFrame;
        this.sendButton = sendButton;
        this.searchText = searchText;
    }

    /**
     * Abstract setters. In the concrete bindings of this package, a setter stores the value, marks
     * a dirty bit and requests a rebind.
     */
    public abstract void setLoading(boolean loading);

    public abstract void setEmpty(boolean empty);

    public abstract void setShowMessages(boolean showMessages);

    public abstract void setSendClickListener(@Nullable View.OnClickListener sendClickListener);

    public abstract void setInputEnabled(boolean inputEnabled);

    public abstract void setSearchQuery(@Nullable String searchQuery);

    public abstract void setShowSearch(boolean showSearch);

    /**
     * Returns the stored field only; it does not check the progress bar's state.
     */
    public boolean isLoading() {
        return mLoading;
    }

    public boolean getEmpty() {
        return mEmpty;
    }

    public boolean getShowMessages() {
        return mShowMessages;
    }

    @Nullable
    public View.OnClickListener getSendClickListener() {
        return mSendClickListener;
    }

    public boolean getInputEnabled() {
        return mInputEnabled;
    }

    /**
     * Text typed into searchText shows up here only if a subclass copies it into mSearchQuery.
     */
    @Nullable
    public String getSearchQuery() {
        return mSearchQuery;
    }

    public boolean getShowSearch() {
        return mShowSearch;
    }
}
