/*
 * Binds the likers layout to the shared likers base: it finds the back button and the detailed
 * likers list by id and passes null for the base's other two views. With no variables or observed
 * fields, a binding pass only clears the dirty flags.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;

/**
 * Binding of fragment_social_likers (AppDataBinderMapper): the back button and the detailed likers
 * list. The layout has no variables or expressions, so a bind has nothing to update.
 */
public class FragmentSocialLikersBinding extends SocialLikersBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the tagged root.
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the tagged root, so the id-only views start at slot 1.
        sViewsWithIds.put(R.id.action_button, 1);
        sViewsWithIds.put(R.id.likers_detailed_list, 2);
    }

    private long mDirtyFlags = -1L;

    public FragmentSocialLikersBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 3-entry array: root, back button, likers list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FragmentSocialLikersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are no observed fields, so the count is 0. The base's last two views are passed as
        // null, so code that reaches them through this binding gets null.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (RecyclerView) bindings[2]
            , null
            , (TextView) null
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static FragmentSocialLikersBinding inflate(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot) {
        // Uses the default binding component, and casts the result to this class.
        return (FragmentSocialLikersBinding) ViewDataBinding.inflateInternal(inflater,
            R.layout.fragment_social_likers, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is rejected because the layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value would do here, since executeBindings only clears the flags; it
            // lets hasPendingBindings report the pending first pass.
            mDirtyFlags = 0x1L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is applied to the views; clearing the flags is all a pass does.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
