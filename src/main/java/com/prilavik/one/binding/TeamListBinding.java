/*
 * Binds a scroll view wrapping a team list, and binds no values to it. setViewModel ignores its
 * argument, and executeBindings only clears the dirty flags. The usual rebind cycle still applies,
 * so hasPendingBindings reports true until the first pass after construction or after
 * invalidateAll.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.trackers.viewmodels.TrackerViewModel;

public class TeamListBinding extends FragmentTrackerLeaderboardBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The list has no expression, so it is found by id into slot 1; slot 0 is the root scroll
        // view.
        sViewsWithIds.put(com.prilavik.one.mytemobile.R.id.team_list, 1);
    }
    // views
    private final androidx.core.widget.NestedScrollView teamScrollView;
    private long mDirtyFlags = -1L;

    public TeamListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TeamListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields; onFieldChange returns false regardless of its arguments.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.teamScrollView = (androidx.core.widget.NestedScrollView) bindings[0];
        this.teamScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit ever set after construction, and executeBindings clears it
                // without touching any view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(TrackerViewModel ViewModel) {
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts id 65 so the variable can be set by id, but setViewModel discards the value;
        // every other id returns false.
        if (variableId == 65) {
            setViewModel((TrackerViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
