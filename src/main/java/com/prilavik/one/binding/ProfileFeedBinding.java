/*
 * Connects a profile layout to a back-click handler: the handler is stored as the presenter and,
 * on each rebind, wrapped in one reused click listener that is set on the back button. mDirtyFlags
 * records what changed, with bit 0x1 for the presenter and bit 0x2 for a full invalidation.
 * setPresenter and invalidateAll only set bits and request a rebind, and executeBindings later
 * reads and clears them under the same lock before touching views.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.profile.view.ui.ProfileActivity.BackClickHandler;

public class ProfileFeedBinding extends ProfileActivityBinding {

    /**
     * Maps view ids to binding array slots 2 to 5; slot 0 holds the root and slot 1 the back
     * button, matching the casts in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private ProfileClickListener mListener;
    private final CoordinatorLayout activityProfile;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.title_on_toolbar, 2);
        ProfileFeedBinding.sViewsWithIds.put(R.id.appbar, 3);
        ProfileFeedBinding.sViewsWithIds.put(R.id.feed_toolbar, 4);
        ProfileFeedBinding.sViewsWithIds.put(R.id.feed_content, 5);
    }

    public ProfileFeedBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, ProfileFeedBinding.sIncludes, ProfileFeedBinding.sViewsWithIds));
    }

    @Override
    public void setPresenter(@Nullable final BackClickHandler presenter) {
        this.presenter = presenter;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so a setter running during this pass
            // marks bits for the next pass.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final BackClickHandler presenter = this.presenter;
        ProfileClickListener profileClickListener = null;
        // Nonzero if the presenter changed or all was invalidated; after construction
        // invalidateAll leaves 2, and 2 & 3 = 2, so the first pass sets the listener.
        final long n = mDirtyFlags & 0x3L;
        // With a null presenter no listener is built, and the back button's listener is cleared
        // below.
        if (n != 0 && presenter != null) {
            ProfileClickListener mListener;
            if ((mListener = this.mListener) == null) {
                mListener = new ProfileClickListener();
                this.mListener = mListener;
            }
            profileClickListener = mListener.setItem(presenter);
        }
        if (n != 0) {
            this.backButton.setOnClickListener((View.OnClickListener)profileClickListener);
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

    /**
     * Sets a variable by the property id its setter notifies; other ids are not set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other object passed with id 21 fails the cast with a ClassCastException.
        if (21 == variableId) {
            setPresenter((BackClickHandler) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than adding bits; bit 0x2 alone passes the 0x3 check in
            // executeBindings.
            this.mDirtyFlags = 2L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    private ProfileFeedBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        super(bindingComponent, view, 0, (AppBarLayout)array[3], (ImageButton)array[1], (FrameLayout)array[5], (Toolbar)array[4], (TextView)array[2]);
        backButton.setTag((Object)null);
        activityProfile = (CoordinatorLayout)array[0];
        activityProfile.setTag((Object)null);
        setRootTag(view);
        invalidateAll();
    }

    public static class ProfileClickListener implements View.OnClickListener
    {
        private BackClickHandler item;

        @Nullable
        public ProfileClickListener setItem(@Nullable final BackClickHandler item) {
            this.item = item;
            // Returns null for a null handler, so the button gets no listener instead of one whose
            // onClick would dereference null.
            if (item == null) {
                return null;
            }
            return this;
        }

        public void onClick(final View view) {
            this.item.onBackClick(view);
        }
    }
}
