/*
 * Controls which parts of a placeholder layout are shown, and its click handling, from four
 * boolean properties and one listener. Each setter stores its value, sets its dirty bit, notifies
 * the property id and requests a rebind. executeBindings then copies and clears the bits under the
 * lock and updates only the views whose mask matches. The click listener reaches chatImage through
 * an OnClickListenerImpl wrapper that the binding reuses.
 */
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
 * Shows a message's picture, progress bar, status icon and text. Dirty bits are 0x1
 * placeholderVisible, 0x2 loading, 0x4 imageOnly, 0x8 empty, 0x10 click listener and 0x20 full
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
    /**
     * Created when the first non-null listener is bound and then kept, so later listeners only
     * change the wrapper's target.
     */
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces that with 0x20.
     */
    private long mDirtyFlags = -1L;

    public PlaceholderBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The six slots are root 0, placeholder 1, progressBar 2, chatImage 3, messageText 4 and
        // status 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes,
                sViewsWithIds));
    }

    /**
     * Passes 0 observed fields to super. progressBar and rootLayout are kept in this class because
     * the super constructor takes only the other four views.
     */
    private PlaceholderBinding2(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (ImageView) bindings[5]
                , (TextView) bindings[4]
                , (PlaceholderView) bindings[1]
        );
        this.chatImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.status.setTag(null);
        this.messageText.setTag(null);
        this.placeholder.setTag(null);
        setRootTag(root);
        // First full pass: loading, empty and placeholderVisible are still false, imageOnly is
        // false so showText is true, and the listener is null, so chatImage gets a null listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        return false;
    }

    /**
     * Ids 22, 24, 46 and 58 unbox a Boolean into the setter's boolean parameter, so a null value
     * for them throws NullPointerException; id 66 takes a View.OnClickListener, and any other id
     * returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case 22: setLoading((Boolean) variable); return true;
            case 24: setEmpty((Boolean) variable); return true;
            case 46: setImageOnly((Boolean) variable); return true;
            case 58: setPlaceholderVisible((Boolean) variable); return true;
            case 66: setOnClickListener((View.OnClickListener) variable); return true;
        }
        return false;
    }

    /**
     * Each setter writes its field before setting its bit, so the next executeBindings reads the
     * new value.
     */
    @Override
    public void setLoading(boolean Loading) {
        this.loading = Loading;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setEmpty(boolean Empty) {
        this.empty = Empty;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    @Override
    public void setImageOnly(boolean ImageOnly) {
        this.imageOnly = ImageOnly;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setPlaceholderVisible(boolean PlaceholderVisible) {
        this.placeholderVisible = PlaceholderVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener OnClickListener) {
        this.onClickListener = OnClickListener;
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
        boolean placeholderVisible = this.placeholderVisible;
        boolean loading = this.loading;
        OnClickListenerImpl onClickListenerImpl = null;
        boolean imageOnly = this.imageOnly;
        boolean empty = this.empty;
        View.OnClickListener onClickListener = this.onClickListener;
        boolean showText = false;

        if ((dirtyFlags & 0x24L) != 0) {
            // showText is only used under the same 0x24 mask that computes it.
            showText = !imageOnly;
        }
        // Only a non-null listener updates the wrapper. With null, onClickListenerImpl stays null
        // and the picture's listener is cleared below.
        if ((dirtyFlags & 0x30L) != 0 && onClickListener != null) {
            // wrap the listener so the same instance is reused between bindings
            if (mOnClickListenerImpl == null) {
                mOnClickListenerImpl = new OnClickListenerImpl();
            }
            // setValue returns the wrapper itself for a non-null listener, so chatImage receives
            // the same instance on every pass.
            onClickListenerImpl = mOnClickListenerImpl.setValue(onClickListener);
        }
        // setGoneUnlessTrue shows the view when the value is true.
        if ((dirtyFlags & 0x22L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.chatImage, loading);
        }
        // Example: setOnClickListener(l) sets 0x10; 0x30 then matches both here and in the
        // wrapping step above, so chatImage gets the wrapper, which forwards clicks to l.
        if ((dirtyFlags & 0x30L) != 0) {
            this.chatImage.setOnClickListener(onClickListenerImpl);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // The progress bar and placeholder view show together whenever empty is true.
            ViewUtils.setGoneUnlessTrue(this.progressBar, empty);
            ViewUtils.setGoneUnlessTrue(this.placeholder, empty);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.status, placeholderVisible);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.messageText, showText);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        /**
         * The listener that clicks are forwarded to; each setValue call replaces it.
         */
        private View.OnClickListener value;
        /**
         * Returns null for a null listener, so callers can hand the result straight to
         * setOnClickListener and clear the view's listener.
         */
        public OnClickListenerImpl setValue(View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        /**
         * Forwards the click to the last listener given to setValue.
         */
        @Override
        public void onClick(View arg0) {
            this.value.onClick(arg0);
        }
    }
}
