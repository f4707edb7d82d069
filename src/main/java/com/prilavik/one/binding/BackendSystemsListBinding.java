/*
 * Binds a screen list layout that has no variables and no observed data. It only resolves the app
 * bar, the toolbar header and the list by id and passes them to ScreenListBinding. Its dirty flags
 * exist only so that hasPendingBindings reports a pending pass until the first executeBindings
 * clears them.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.views.ScreenHeader;

public class BackendSystemsListBinding extends ScreenListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.backend_systems_list, 3);
    }

    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public BackendSystemsListBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, BackendSystemsListBinding.sViewsWithIds));
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // The layout declares no variables.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        // Bit 1 is the only flag; it marks the pending full pass.
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    /**
     * Index 0 is the root LinearLayout, 1 the app bar, 2 the toolbar header and 3 the list,
     * matching the ids mapped in the static block.
     */
    private BackendSystemsListBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0, (AppBarLayout)bindings[1], (RecyclerView)bindings[3], (ScreenHeader)bindings[2]);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
