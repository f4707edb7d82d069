/*
 * Binds the security settings layout: a ClickHandler supplies the click actions for the button and
 * the switch, and two booleans set those same views' visibility. Each setter ORs its bit into
 * dirtyFlags and requests a rebind. executeBindings rebuilds the click listeners only when the
 * handler bit 0x2 or the full bit 0x8 is set, and each visibility only when its own bit or 0x8 is
 * set. The two nested stub classes hold the current handler and forward a view click to one of its
 * methods. One instance of each is created lazily and reused by later passes.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.preferences.view.ui.SecurityFragment;
import com.prilavik.one.utils.ViewUtils;

public class SecuritySettingsBindingImpl extends SecurityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // appbar and toolbar have no binding tags, so they are found by id in slots 3 and 4.
        sViewsWithIds.put(R.id.appbar, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    // listeners
    @Nullable
    private SecondaryClickListener secondaryHandler;
    /**
     * Created on the first pass with a non-null listener and kept afterwards, so a new handler is
     * bound into the same object instead of a new one.
     */
    @Nullable
    private PrimaryClickListener primaryHandler;

    public SecuritySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SecuritySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[3]
            , (android.widget.Button) bindings[1]
            , (android.widget.Switch) bindings[2]
            , (com.prilavik.one.views.ScreenHeader) bindings[4]
            );
        // The button, root and switch carried binding tags; appbar and toolbar were found by id
        // and have none to clear.
        this.button.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.switchView.setTag(null);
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
                // 0x8 is in all three masks, 0xa, 0x9 and 0xc, so every view is refreshed.
                dirtyFlags = 0x8L;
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
    public void setSwitchChecked(boolean SwitchChecked) {
        this.switchChecked = SwitchChecked;
        synchronized(this) {
            // Bit 0x1 is tested by mask 0x9, which shows or hides the button, not switchView.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable SecurityFragment.ClickHandler Listener) {
        this.listener = Listener;
        synchronized(this) {
            // Bit 0x2 is tested only by 0xa, so a new handler leaves both visibilities as they
            // are.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setButtonEnabled(boolean ButtonEnabled) {
        this.buttonEnabled = ButtonEnabled;
        synchronized(this) {
            // Bit 0x4 reaches only mask 0xc, the switchView visibility.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 7, 21 and 64 match the ids each setter passes to notifyPropertyChanged; any other id
        // returns false.
        if (variableId == 7) {
            setSwitchChecked((Boolean) variable);
        } else if (variableId == 21) {
            setListener((SecurityFragment.ClickHandler) variable);
        } else if (variableId == 64) {
            setButtonEnabled((Boolean) variable);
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
        // switchChecked
        boolean switchChecked = this.switchChecked;
        // listener
        SecurityFragment.ClickHandler listener = this.listener;
        // buttonEnabled
        boolean buttonEnabled = this.buttonEnabled;
        // listener::onChangePasswordClick
        PrimaryClickListener listenerOnChangePasswordClickAndroidViewView = null;
        // listener::onFingerprintToggle
        SecondaryClickListener listenerOnFingerprintToggleAndroidViewView = null;

        if ((dirtyFlags & 0xaL) != 0) {

                // With a null listener neither stub is touched and both locals stay null. The
                // views then get a null click listener, which removes the earlier one, while the
                // stubs keep their old handler unattached.
                if (listener != null) {
                    // read listener::onChangePasswordClick
                    listenerOnChangePasswordClickAndroidViewView = (((primaryHandler == null) ? (primaryHandler = new PrimaryClickListener()) : primaryHandler).bind(listener));
                    // read listener::onFingerprintToggle
                    listenerOnFingerprintToggleAndroidViewView = (((secondaryHandler == null) ? (secondaryHandler = new SecondaryClickListener()) : secondaryHandler).bind(listener));
                }
        }

        // Both listeners are set together because both come from the same handler and the same
        // mask.
        if ((dirtyFlags & 0xaL) != 0) {

            this.button.setOnClickListener(listenerOnChangePasswordClickAndroidViewView);
            this.switchView.setOnClickListener(listenerOnFingerprintToggleAndroidViewView);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // Example: setSwitchChecked(false) sets 0x1. Since 0x1 & 0x9 is nonzero, the button's
            // visibility is set from false; since 0x1 & 0xc is zero, switchView is left alone.
            ViewUtils.setGoneUnlessTrue(this.button, switchChecked);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ViewUtils.setGoneUnlessTrue(this.switchView, buttonEnabled);
        }
    }
    // Listener Stub Implementations
        public static class SecondaryClickListener implements android.view.View.OnClickListener{
            private com.prilavik.one.preferences.view.ui.SecurityFragment.ClickHandler value;
            /**
             * bind returns null for a null handler so its result can go straight to
             * setOnClickListener; a stub is attached only after a non-null bind, so value is set
             * whenever onClick runs.
             */
            public SecondaryClickListener bind(com.prilavik.one.preferences.view.ui.SecurityFragment.ClickHandler value) {
                this.value = value;
                return value == null ? null : this;}
            @Override
            public void onClick(android.view.View arg0) {
                // A click on the switch, not a checked-change event, reaches onFingerprintToggle
                // together with the clicked view.
                this.value.onFingerprintToggle(arg0);
            }
        }
        public static class PrimaryClickListener implements android.view.View.OnClickListener{
            private com.prilavik.one.preferences.view.ui.SecurityFragment.ClickHandler value;
            public PrimaryClickListener bind(com.prilavik.one.preferences.view.ui.SecurityFragment.ClickHandler value) {
                this.value = value;
                return value == null ? null : this;}
            @Override
            public void onClick(android.view.View arg0) {
                // Forwards the button's click and its view to onChangePasswordClick.
                this.value.onChangePasswordClick(arg0);
            }
        }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): switchChecked
        flag 1 (0x2L): listener
        flag 2 (0x4L): buttonEnabled
        flag 3 (0x8L): null
    flag mapping end*/
}
