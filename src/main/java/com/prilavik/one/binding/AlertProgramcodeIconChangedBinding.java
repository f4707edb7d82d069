/*
 * Gives code typed access to the current and new icon views of the icon-change notice; code fills
 * the views, not binding expressions. No view has an expression, so each override reports that
 * there is no work. There are no dirty flags, no known variables and no observed fields, and the
 * binding pass does nothing.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

/**
 * Binding for the icon-change notice: the current and the new launcher icon. The layout has no
 * variables or expressions, so there is nothing to rebind.
 */
public class AlertProgramcodeIconChangedBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Both icons have no binding expression, so they are found by id into slots 1 and 2; slot 0 is
     * the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.from_icon, 1);
        sViewsWithIds.put(R.id.to_icon, 2);
    }

    @NonNull
    public final ImageView fromIcon;
    @NonNull
    public final ImageView toIcon;

    public AlertProgramcodeIconChangedBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private AlertProgramcodeIconChangedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, so no LiveData or observable is registered.
        super(bindingComponent, root, 0);
        this.fromIcon = (ImageView) bindings[1];
        this.toIcon = (ImageView) bindings[2];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // There are no flags to set; the requested rebind runs an empty executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports no pending bindings, since nothing in this layout is ever bound.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @NonNull
    public static AlertProgramcodeIconChangedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The cast relies on alert_programcode_icon_changed mapping to this class.
        return (AlertProgramcodeIconChangedBinding) ViewDataBinding.inflateInternal(inflater, R.layout.alert_programcode_icon_changed, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
