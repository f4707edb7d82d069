package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.app.BackendSystem;
import com.prilavik.one.chat.adapter.PositionClickListener;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.preferences.systems.ui.SystemSelectListener;

/**
 * Binds one entry in a list of backend systems and turns a click on its click area into a
 * selection callback. setItem and setListener only store the value, set a bit and request a
 * rebind. executeBindings installs one shared click listener, and onPositionClick reads the
 * current item and listener at click time. So a row that is reused for another system reports the
 * newest item without the listener being set again.
 */
public class SystemItemBinding extends PreferencesSystemEntryBinding implements PositionClickListener.PositionClickCallback {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        // Slots 2 to 4 are found by id lookup. Slots 0 and 1 are not in this table.
        viewsWithIds.put(R.id.system_icon, 2);
        viewsWithIds.put(R.id.system_name, 3);
        viewsWithIds.put(R.id.system_status, 4);
    }
    // views
    private final ConstraintLayout rootLayout;
    // listeners
    private final View.OnClickListener clickListener;
    // dirty flag
    private long dirtyFlags = -1;

    /**
     * Constructor for the layout
     * @param bindingComponent component
     * @param root root layout
     */
    public SystemItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     * @param bindings objects bindings
     */
    private SystemItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local field slots, since nothing observable is registered. That is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
        );

        this.clickArea.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // The listener must exist before invalidateAll, because the pass it requests installs it.
        // The 1 is handed to PositionClickListener; onPositionClick does not read the number it
        // receives.
        this.clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Sets the listener notified when the system is selected
     *
     * @param Listener
     *              handling the selection
     */
    @Override
    public void setListener(SystemSelectListener Listener) {

        this.listener = Listener;
        synchronized(this) {
            // executeBindings only acts on bit 0x4, so this bit leads to no view change. The new
            // listener is picked up at the next click.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();

    }

    /**
     * Sets the selected system
     *
     * @param Item
     *              system to show
     */
    @Override
    public void setItem(BackendSystem Item) {

        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();

    }

    @Override
    public final void onPositionClick(int positionClick, View callbackView) {
        // item
        BackendSystem item = this.item;
        // listener
        SystemSelectListener listener = this.listener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        // With no listener the click does nothing. The item is passed on as it is, null included.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {



            listener.onSystemSelected(item);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 5 goes to setListener and 55 to setItem; any other id returns false. A value of the
        // wrong type throws ClassCastException.
        if (variableId == 5) {
            setListener((SystemSelectListener) variable);
        } else if (variableId == 55) {
            setItem((BackendSystem) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only a full invalidation (0x4) reinstalls the click listener. Item (0x1) and listener
        // (0x2) changes leave the views untouched.
        if ((dirtyFlags & 0x4L) != 0) {
            this.clickArea.setOnClickListener(this.clickListener);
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
                // Assignment rather than OR: any earlier bits are replaced by 0x4.
                dirtyFlags = 0x4L;
        }

        requestRebind();
    }
}
