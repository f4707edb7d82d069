/*
 * Shows a single info string in the layout's text view, refreshing it only when the string is set
 * or the whole binding is invalidated.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds chat_conversation_info. Dirty bits: 0x1 infoText, 0x2 full rebind.
 */
public class ChatConversationInfoBinding2 extends ChatConversationInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final FrameLayout rootLayout;
    /**
     * Begins fully dirty; invalidateAll in the constructor narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ChatConversationInfoBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 root, 1 the info text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ChatConversationInfoBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields, matching onFieldChange, which always returns false.
        super(bindingComponent, root, 0, (TextView) bindings[1]);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tags used to locate the root and the text view.
        this.info.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // Only id 31 belongs here; any other id returns false so a caller can try elsewhere, and a
        // non-String value fails the cast.
        if (31 == variableId) {
            setInfoText((String) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setInfoText(@Nullable String InfoText) {
        this.mInfoText = InfoText;
        // The OR keeps any bit already pending until the next executeBindings.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x3 covers both the setter bit 0x1 and the full-rebind bit 0x2, so either one rewrites
        // the text; when neither is set the view keeps what it has.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.info, mInfoText);
        }
    }
}
