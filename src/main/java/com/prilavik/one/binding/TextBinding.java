/*
 * Puts a timestamp string into a text view inside a frame layout. setTimestamp stores the value,
 * sets dirty bit 0x1, notifies property 62 and requests a rebind, while invalidateAll instead sets
 * bit 0x2. executeBindings takes and clears the flags under the lock and writes the stored text
 * only when either bit is set.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class TextBinding extends ChatTimestampBinding {

    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final FrameLayout rowDefault;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public TextBinding(final DataBindingComponent bindingComponent, final View root) {
        // Two slots with no id table: slot 0 is the root frame and slot 1 the timestamp text view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, TextBinding.sIncludes, TextBinding.sViewsWithIds));
    }

    @Override
    public void setTimestamp(@Nullable final String Timestamp) {
        this.timestamp = Timestamp;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        if (62 == variableId) {
            // A non-String value passed with id 62 fails the cast with a ClassCastException.
            setTimestamp((String) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final String timestamp = this.timestamp;
        // For example, right after construction the flags are 2, and 2 & 3 = 2, so the first pass
        // writes the timestamp even if setTimestamp was never called.
        if ((mDirtyFlags & 0x3L) != 0x0L) {
            TextViewBindingAdapter.setText(timestampView, timestamp);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    private TextBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        super(bindingComponent, view, 0, (TextView)array[1]);
        rowDefault = (FrameLayout)array[0];
        rowDefault.setTag((Object)null);
        timestampView.setTag((Object)null);
        setRootTag(view);
        invalidateAll();
    }
}
