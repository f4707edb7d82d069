/*
 * Drives the chat list tab's visibility from two flags, loading and empty, with no texts or
 * adapters of its own. setEmpty stores the inverse as hasItems, and each setter marks its bit and
 * requests a rebind. executeBindings then shows or hides the spinner, its label, the empty text
 * and the list according to which bits are set. It supplies no guideline to the shared base class.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * The chat list tab (fragment_channel_list). Dirty bits: 0x1 loading, 0x2 empty, 0x4 full rebind.
 * The spinner and its label show while loading; the empty text shows when empty and not loading;
 * the list shows when not empty.
 */
public class FragmentChannelListBinding extends ListWithProgressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The views have no binding expressions of their own; they are found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_loading_channels_label, 1);
        sViewsWithIds.put(R.id.chat_channel_list, 2);
        sViewsWithIds.put(R.id.chat_channel_empty, 3);
        sViewsWithIds.put(R.id.chat_loading_progress, 4);
    }
    @NonNull
    private final FrameLayout rootLayout;
    private long mDirtyFlags = -1L;

    public FragmentChannelListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentChannelListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 4 become the header text, list, empty text and progress bar in the base
        // class; the guideline argument is always null for this layout.
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (RecyclerView) bindings[2]
                , (TextView) bindings[3]
                , (ProgressBar) bindings[4]
                , (Guideline) null
        );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        // Ids 22 and 24 take Boolean values that unbox into the setters, so a null value throws
        // NullPointerException; any other id returns false.
        if (22 == variableId) {
            setLoading((Boolean) variable);
        } else if (24 == variableId) {
            setEmpty((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setEmpty(boolean empty) {
        // Stored inverted: setEmpty(true) leaves hasItems false.
        this.hasItems = !empty;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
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
        boolean loading = this.loading;
        boolean hasItems = this.hasItems;
        // 0x5 is the loading bit plus full rebind: the spinner and its label follow loading alone.
        if ((dirtyFlags & 0x5L) != 0) {
            // setGoneUnlessTrue shows the view when the value is true.
            ViewUtils.setGoneUnlessTrue(this.progressBar, loading);
            ViewUtils.setGoneUnlessTrue(this.headerText, loading);
        }
        // The empty text depends on both flags, so any of 0x1, 0x2 or 0x4 recomputes it. Example:
        // empty true while loading true hides it; once setLoading(false) runs, flag 0x1 passes
        // this mask and the text shows.
        if ((dirtyFlags & 0x7L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.emptyText, !hasItems && !loading);
        }
        // The list follows hasItems only, so a loading change alone (0x1) skips this step and
        // leaves the list as it was.
        if ((dirtyFlags & 0x6L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.chatChannelList, hasItems);
        }
    }
}
