/*
 * Keeps the screen for picking chat actors in step with seven bound values. Each setter stores its
 * value, marks one dirty bit and schedules a rebind. executeBindings later applies only the parts
 * whose own bit or the full-rebind bit is set. The included toolbar binding takes part in every
 * step: invalidation, pending-state checks and the lifecycle owner are forwarded to it, and its
 * own bindings run at the end of each pass. Dirty flags are touched only under the object's lock,
 * while the values are plain fields read once per pass.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * Binds fragment_chat_actor_list (new conversation, add members). Dirty bits: 0x1 toolbar, 0x2
 * loading, 0x4 empty, 0x8 showMessages, 0x10 sendClickListener, 0x20 inputEnabled, 0x40
 * searchQuery, 0x80 showSearch, 0x100 full rebind. The toolbar gets the query as its title and the
 * send listener for its buttons; its confirm button always shows, and reads "done" while the input
 * is not enabled (one person picked: confirming makes the conversation) and "next" otherwise.
 */
public class FragmentChatActorListBinding extends ChatMessagesBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding slots for views that have no binding expression.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // The toolbar is included under the root (slot 0) and its binding lands in slot 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, new String[]{"actionbar_chat_actor_management"}, new int[]{7}, new int[]{R.layout.actionbar_chat_actor_management});
        // The search result and its frame have no expressions, so they are found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_actor_search_result, 6);
        sViewsWithIds.put(R.id.chat_actor_content, 8);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout searchLayout;
    /**
     * Created on the first non-null send listener and kept for later ones, so the send button
     * keeps one listener object while its target changes.
     */
    private ClickWrapper sendWrapper;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces that with the
     * full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree and returns a 9-entry array indexed by the slots below,
     * which the private constructor casts into fields.
     */
    public FragmentChatActorListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 picked people, 2 search row, 3 search field, 4 search button,
        // 5 progress, 6 search result, 7 toolbar, 8 content frame.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentChatActorListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot: the toolbar at local field 0.
        super(bindingComponent, root, 1
                , (ToolbarActionBinding) bindings[7]
                , (RecyclerView) bindings[1]
                , (RecyclerView) bindings[6]
                , (ProgressBar) bindings[5]
                , (FrameLayout) bindings[8]
                , (ImageButton) bindings[4]
                , (EditText) bindings[3]
        );
        // Views that mapBindings found by their binding tag have that tag cleared once found.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.searchLayout = (LinearLayout) bindings[2];
        this.searchLayout.setTag(null);
        this.chatActorList.setTag(null);
        this.searchText.setTag(null);
        this.sendButton.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Schedules the first full bind; the views get no bound values until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, because every block in executeBindings also tests 0x100,
            // so this bit alone refreshes all of them.
            mDirtyFlags = 0x100L;
        }
        // The included toolbar keeps its own dirty flags, so it is invalidated separately.
        appBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // With nothing pending here, the answer depends on the toolbar alone.
        return appBar.hasPendingBindings();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the toolbar binding observes LiveData with the same owner as this one.
        appBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case 22: setLoading((Boolean) variable); return true;
            case 24: setEmpty((Boolean) variable); return true;
            case 47: setShowMessages((Boolean) variable); return true;
            case 12: setSendClickListener((View.OnClickListener) variable); return true;
            case 35: setInputEnabled((Boolean) variable); return true;
            case 60: setSearchQuery((String) variable); return true;
            case 61: setShowSearch((Boolean) variable); return true;
        }
        return false;
    }

    /**
     * Each setter keeps the same order: store the value, mark its bit under the lock, notify
     * observers of the property, then schedule a rebind. The value reaches the views only when
     * executeBindings runs.
     */
    @Override
    public void setLoading(boolean Loading) {
        this.mLoading = Loading;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setEmpty(boolean Empty) {
        this.mEmpty = Empty;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setShowMessages(boolean ShowMessages) {
        this.mShowMessages = ShowMessages;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public void setSendClickListener(@Nullable View.OnClickListener SendClickListener) {
        this.mSendClickListener = SendClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setInputEnabled(boolean InputEnabled) {
        this.mInputEnabled = InputEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public void setSearchQuery(@Nullable String SearchQuery) {
        this.mSearchQuery = SearchQuery;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(60);
        super.requestRebind();
    }

    @Override
    public void setShowSearch(boolean ShowSearch) {
        this.mShowSearch = ShowSearch;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags under one lock means a setter called during this pass
            // marks a fresh bit for the next pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value is read once, so every view in this pass sees the same snapshot.
        boolean loading = this.mLoading;
        boolean empty = this.mEmpty;
        boolean showMessages = this.mShowMessages;
        View.OnClickListener sendClickListener = this.mSendClickListener;
        boolean inputEnabled = this.mInputEnabled;
        String searchQuery = this.mSearchQuery;
        boolean showSearch = this.mShowSearch;

        // setGoneUnlessTrue shows the view when the value is true.
        if ((dirtyFlags & 0x106L) != 0) {
            // Either flag is a search or a save in progress.
            ViewUtils.setGoneUnlessTrue(this.progressBar, loading || empty);
        }
        // The list of picked people shows only while showMessages is true.
        if ((dirtyFlags & 0x108L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.chatActorList, showMessages);
        }
        if ((dirtyFlags & 0x110L) != 0) {
            // Example: the first non-null listener A creates the wrapper and points it at A. A
            // later listener B reuses that wrapper and repoints it. A null listener leaves the
            // button with no listener.
            View.OnClickListener wrapper = sendClickListener == null ? null
                    : (sendWrapper == null ? (sendWrapper = new ClickWrapper()) : sendWrapper).setValue(sendClickListener);
            this.sendButton.setOnClickListener(wrapper);
            // The toolbar gets the listener itself, null included, not the wrapper.
            this.appBar.setClickListener(sendClickListener);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            // Inverted: inputEnabled false gives setLast(true).
            this.appBar.setLast(!inputEnabled);
        }
        if ((dirtyFlags & 0x140L) != 0) {
            this.appBar.setText(searchQuery);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // The search row is gone unless showSearch is true.
            ViewUtils.setGoneUnlessTrue(this.searchLayout, showSearch);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // Selected and enabled are set only on a full rebind; no variable changes them.
            this.appBar.setSelected(true);
            this.appBar.setEnabled(true);
        }
        // Runs the toolbar's pending bindings after the values above were set on it, so they take
        // effect in the same pass.
        executeBindingsOn(appBar);
    }

    /** Forwards clicks to the current listener, so a new listener needs no new object. */
    public static class ClickWrapper implements View.OnClickListener {
        private View.OnClickListener value;

        public ClickWrapper setValue(View.OnClickListener value) {
            this.value = value;
            // Returns this so the result can go straight to setOnClickListener, or null for a null
            // target, which leaves the view with no listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Delegates to whichever listener was set last.
            this.value.onClick(view);
        }
    }
}
