/*
 * Abstract base for the binding of the fragment_security layout. It keeps the changePin button as
 * button and the dockingActivitiesSwitch as switchView. Three variables, the switch's checked
 * state, the button's enabled state and the click handler, live in protected fields that the
 * abstract setters are left to fill.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.preferences.view.ui.SecurityFragment;
import com.prilavik.one.views.ScreenHeader;

public abstract class SecurityBinding extends ViewDataBinding {
    protected SecurityBinding(
            final Object bindingComponent, final View root, final int widgetCount,
            final AppBarLayout appbar, final Button changePin, final Switch dockingActivitiesSwitch,
            final ScreenHeader header) {
        super(bindingComponent, root, widgetCount);
        this.button = changePin;
        this.switchView = dockingActivitiesSwitch;
    }

    public final Button button;

    public final Switch switchView;

    /**
     * Inflates with DataBindingUtil's default component; the cast in inflateWithComponent requires
     * the concrete binding for this layout to extend this class.
     */
    public static SecurityBinding inflate(
            final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return SecurityBinding
                .inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SecurityBinding inflateWithComponent(
            final LayoutInflater inflater, final ViewGroup root,
            final boolean attachToRoot, final Object bindingComponent) {
        return (SecurityBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.fragment_security, root, attachToRoot,
                        bindingComponent);
    }

    public abstract void setSwitchChecked(boolean mSwitchChecked);

    public abstract void setListener(SecurityFragment.ClickHandler mListener);

    public abstract void setButtonEnabled(boolean mButtonEnabled);

    /**
     * Both flags are false until their setters run.
     */
    protected boolean switchChecked;

    protected boolean buttonEnabled;

    protected SecurityFragment.ClickHandler listener;
}
