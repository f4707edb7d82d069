package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.utils.ViewUtils;
import com.prilavik.one.views.PlaceholderView;

/**
 * Shows a placeholder with an action icon, progress bar, icon and text. Dirty bits are 0x1
 * placeholderVisible, 0x2 loading, 0x4 showText, 0x8 empty, 0x10 click listener and 0x20 full
 * invalidate. Nothing is observed (0 fields are passed to super), so only the setters and
 * invalidateAll trigger rebinds.
 */
public class PlaceholderBinding2 extends PlaceholderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ProgressBar progressBar;
    private OnClickListenerImpl mOnClickListenerImpl;
    private long mDirtyFlags = -1L;

    public PlaceholderBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The six slots are root 0, placeholderView 1, progressBar 2, actionIcon 3,
        // placeholderText 4 and placeholderIcon 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes,
                sViewsWithIds));
    }

    private PlaceholderBinding2(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (ImageView) bindings[5]
                , (TextView) bindings[4]
                , (PlaceholderView) bindings[1]
        );
        this.actionIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.placeholderIcon.setTag(null);
        this.placeholderText.setTag(null);
        this.placeholderView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x20 alone reaches every branch because every mask includes it.
            mDirtyFlags = 0x20L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is registered for observation, so no field change can need a rebind.
        return false;
    }

    @Override
    public void setLoading(boolean Loading) {
        this.mLoading = Loading;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setEmpty(boolean Empty) {
        this.mEmpty = Empty;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    @Override
    public void setShowText(boolean ShowText) {
        this.mShowText = ShowText;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setPlaceholderVisible(boolean PlaceholderVisible) {
        this.mPlaceholderVisible = PlaceholderVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(66);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean placeholderVisible = mPlaceholderVisible;
        boolean loading = mLoading;
        OnClickListenerImpl onClickListenerImpl = null;
        boolean showText = mShowText;
        boolean empty = mEmpty;
        View.OnClickListener onClickListener = mOnClickListener;
        boolean hideText = false;

        if ((dirtyFlags & 0x24L) != 0) {
            // hideText is only used under the same 0x24 mask that computes it.
            hideText = !showText;
        }
        // Only a non-null listener updates the wrapper. With null, onClickListenerImpl stays null
        // and the icon's listener is cleared below.
        if ((dirtyFlags & 0x30L) != 0 && onClickListener != null) {
            // wrap the listener so the same instance is reused between bindings
            if (mOnClickListenerImpl == null) {
                mOnClickListenerImpl = new OnClickListenerImpl();
            }
            onClickListenerImpl = mOnClickListenerImpl.setValue(onClickListener);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            ViewUtils.setGoneWhenTrue(this.actionIcon, loading);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.actionIcon.setOnClickListener(onClickListenerImpl);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // The progress bar and placeholder view are hidden together whenever empty is true.
            ViewUtils.setGoneWhenTrue(this.progressBar, empty);
            ViewUtils.setGoneWhenTrue(this.placeholderView, empty);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            ViewUtils.setGoneWhenTrue(this.placeholderIcon, placeholderVisible);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            ViewUtils.setGoneWhenTrue(this.placeholderText, hideText);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private View.OnClickListener value;
        /**
         * Returns null for a null listener, so the caller clears the view's click listener instead
         * of attaching a wrapper with nothing to call.
         */
        public OnClickListenerImpl setValue(View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClick(arg0);
        }
    }
}
