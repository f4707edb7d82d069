/*
 * Binds a replies layout made of a recycler view and an included comment layout that has its own
 * binding. It declares no variables of its own. Instead it forwards the lifecycle owner,
 * invalidation, pending checks and execution to the included binding, so both update together. The
 * included binding is watched as local field 0, and a change it reports with field id 0 marks bit
 * 0x1 dirty here.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;

public class RepliesBinding extends SocialCommentRepliesBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        // Three slots: the include entry says the root at slot 0 contains the view tagged
        // social_comment, bound into slot 1 from that layout, and the recycler view takes slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        RepliesBinding.sIncludes.setIncludes(0, new String[]{"social_comment"}, new int[]{1}, new int[]{R.layout.social_comment});
        sViewsWithIds = new SparseIntArray();
        RepliesBinding.sViewsWithIds.put(R.id.replies_recycler_view, 2);
    }

    public RepliesBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, RepliesBinding.sIncludes, RepliesBinding.sViewsWithIds));
    }

    private boolean onCommentItemChange(final ItemRowBaseBinding itemRowBaseBinding, final int n) {
        // Only field id 0 marks this binding dirty; other ids return false as unhandled.
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        if (n != 0) {
            return false;
        }
        return this.onCommentItemChange((ItemRowBaseBinding)o, n2);
    }

    @Override
    public void setLifecycleOwner(@Nullable final LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.socialComment.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // Clears its own flags first, then runs any pending bindings of the included layout.
        ViewDataBinding.executeBindingsOn(this.socialComment);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending if either this binding's flags or the included binding's are set.
        return this.socialComment.hasPendingBindings();
    }

    /**
     * The layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        this.socialComment.invalidateAll();
        super.requestRebind();
    }

    private RepliesBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // The 1 registers the included binding as the one observed local field.
        super(bindingComponent, view, 1, (RecyclerView)array[2], (ItemRowBaseBinding)array[1]);
        rootLayout = (LinearLayout)array[0];
        rootLayout.setTag((Object)null);
        setRootTag(view);
        invalidateAll();
    }
}
