/*
 * Binds the credentials screen layout, where only the ScreenHeader depends on a variable: the
 * string from setCredentialKey becomes its title. The other views are mapped by id and passed to
 * CredentialsBinding for direct use, but nothing is written to them here. Setting the key marks
 * bit 0x1 and requests a rebind. executeBindings then clears the flags and writes the title if 0x1
 * or the full-invalidation bit 0x2 is set.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilavik.one.mytemobile.R;

public class LoginScreenBindingImpl extends CredentialsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // These views have ids but no binding tags, so each id maps to a fixed slot from 2 to 11;
        // slots 0 (root) and 1 (header) come from tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.textView3, 3);
        sViewsWithIds.put(R.id.system_status, 4);
        sViewsWithIds.put(R.id.textView2, 5);
        sViewsWithIds.put(R.id.user_name, 6);
        sViewsWithIds.put(R.id.TextView01, 7);
        sViewsWithIds.put(R.id.user_password, 8);
        sViewsWithIds.put(R.id.button_bar, 9);
        sViewsWithIds.put(R.id.clear_button, 10);
        sViewsWithIds.put(R.id.save_button, 11);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;

    public LoginScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots, one more than the highest index 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LoginScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because credentialKey is a plain String and is not observed.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (com.prilavik.one.views.ScreenHeader) bindings[1]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[8]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Only the root and header carried binding tags, so only their tags are cleared.
        this.rootLayout.setTag(null);
        this.header.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone is enough, since the only view write tests 0x3.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
            return false;
        }
    }

    @Override
    public void setCredentialKey(@Nullable String CredentialKey) {
        this.credentialKey = CredentialKey;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 60 is the same id that setVariable accepts for this property.
        notifyPropertyChanged(60);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // A non-String value makes the cast throw ClassCastException; null passes the cast and
        // reaches the header as a null title.
        if (variableId == 60) {
            setCredentialKey((String) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // credentialKey
        String credentialKey = this.credentialKey;

        // Example: setCredentialKey sets 0x1, and 0x1 & 0x3 is nonzero, so the header gets its
        // title again; a pass with no bits set writes nothing.
        if ((dirtyFlags & 0x3L) != 0) {

            this.header.setHeaderTitle(credentialKey);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): credentialKey
        flag 1 (0x2L): null
    flag mapping end*/
}
