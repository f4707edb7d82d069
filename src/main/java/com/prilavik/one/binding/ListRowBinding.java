package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;

/**
 * DataBindingImpl for the list row layout.
 */
public class ListRowBinding extends ListRowBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        // Ids for views with no binding expressions. Slot 0 is the root, which the constructor
        // uses as listItem.
        viewsWithIds.put(R.id.list_row_template, 1);
        viewsWithIds.put(R.id.applistfieldrowremove, 2);
        viewsWithIds.put(R.id.row_border, 3);
    }
    // dirty flag
    private long dirtyFlags = -1;

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     */
    public ListRowBinding(DataBindingComponent bindingComponent,
                              View root) {
        // Four slots, indexes 0 to 3, matching the highest id slot above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     * @param bindings objects bindings
     */
    private ListRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot mapping: 2 is applistfieldrowremove, 0 is listItem (the root), 1 is
        // listRowTemplate and 3 is rowBorder.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[2]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[1]
                , (View) bindings[3]
        );

        // listItem is the root here, so this clears the root's tag.
        this.listItem.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
    /**
     * The layout has no expressions, so a pass only clears the flag.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is the only bit this binding uses. It keeps hasPendingBindings true until
                // the first pass.
                dirtyFlags = 0x1L;
        }

        requestRebind();
    }
}
