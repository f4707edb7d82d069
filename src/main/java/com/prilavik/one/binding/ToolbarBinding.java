/*
 * Binds a toolbar layout to two variables: a title string shown in titleView and a
 * View.OnClickListener for the back button. Each setter stores its value in the superclass field,
 * sets a dirty bit (0x1 title, 0x2 listener) and requests a rebind. executeBindings then updates
 * only the views whose bit, or the full-rebind bit 0x4, is set. The listener reaches the button
 * through a ClickWrapper that is created once and reused.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class ToolbarBinding extends ScreenToolbarBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * There are no id-only views: the three slots hold the bound views, the Toolbar root at 0, the
     * back button at 1 and the title at 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // variables
    private ToolbarBinding.ClickWrapper mlistener;

    public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[0]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.toolbar.setTag(null);
        this.backButton.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 37 and 63 are the ids that setClickListener and setTitle notify; any other id returns
        // false.
        if (37 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        } else if (63 == variableId) {
            setTitle((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        android.view.View.OnClickListener clickListener = this.clickListener;
        com.prilavik.one.binding.ToolbarBinding.ClickWrapper clickListenerOnClickAndroidViewViewOnClickListener = null;

        // Mask 0x6 is the listener bit or the full bit, and mask 0x5 is the title bit or the full
        // bit. Example: after setTitle("Inbox") alone, dirtyFlags is 0x1, so this block and the
        // back-button block are skipped and only the 0x5 block sets the text. mlistener is reused,
        // so only the wrapper's target changes between passes.
        if ((dirtyFlags & 0x6L) != 0 && clickListener != null) {
                // read clickListener::onClick
                clickListenerOnClickAndroidViewViewOnClickListener = (((mlistener == null) ? (mlistener = new com.prilavik.one.binding.ToolbarBinding.ClickWrapper()) : mlistener).setListener(clickListener));
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Null when no listener is set, which removes any earlier click listener from the back
            // button.
            this.backButton.setOnClickListener(clickListenerOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // A null title is passed to setText as is.
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    // Listener Stub Implementations
    public static class ClickWrapper implements android.view.View.OnClickListener {
        private android.view.View.OnClickListener value;
        public ClickWrapper setListener(android.view.View.OnClickListener value) {
            this.value = value;
            // Returns null for a null target, so a wrapper whose onClick would forward without a
            // check is installed only when it has a target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): clickListener
        flag 2 (0x4L): null
    flag mapping end*/
}
