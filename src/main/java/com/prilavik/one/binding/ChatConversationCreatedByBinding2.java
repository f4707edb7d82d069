/*
 * Pushes two strings, the creator text and the creation date, into the two text views of a small
 * layout whenever either changes. Each setter stores its value, sets its own dirty bit and asks
 * for a rebind. executeBindings later takes and clears the bits under the object lock, then
 * rewrites only the views whose own bit or the full-rebind bit is set.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds chat_conversation_created_by. Dirty bits: 0x1 createdAt, 0x2 createdDate, 0x4 full rebind.
 */
public class ChatConversationCreatedByBinding2 extends ChatConversationCreatedByBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to the
     * full-rebind bit alone.
     */
    private long mDirtyFlags = -1L;

    public ChatConversationCreatedByBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 created-by text, 2 date.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ChatConversationCreatedByBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields: nothing here listens to observables, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.createdBy.setTag(null);
        this.createdTimestamp.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false so the caller knows the variable does not belong to this
        // layout; a value of the wrong type throws ClassCastException on the cast.
        if (13 == variableId) {
            setCreatedAt((String) variable);
        } else if (14 == variableId) {
            setCreatedDate((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setCreatedAt(@Nullable String CreatedAt) {
        this.mCreatedAt = CreatedAt;
        synchronized (this) {
            // The OR keeps any bit already pending, so several setter calls before one pass are
            // all applied by that pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setCreatedDate(@Nullable String CreatedDate) {
        this.mCreatedDate = CreatedDate;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing in one locked step means a setter that runs after the clear sets
        // its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after only setCreatedAt, flags are 0x1; 0x1 & 0x5 is non-zero and 0x1 & 0x6 is
        // zero, so createdBy is rewritten and the date view is left alone. After invalidateAll,
        // 0x4 passes both masks and both views are set.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.createdBy, mCreatedAt);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.createdTimestamp, mCreatedDate);
        }
    }
}
