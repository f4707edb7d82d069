/*
 * Holds the four views of one system row and the two variables, item and listener, for a concrete
 * subclass to bind. The setters are abstract, so the subclass decides how a change is recorded and
 * rebound; the getters only read the protected fields. inflate asks DataBindingUtil for the
 * preferences_system_entry layout and returns whatever binding is registered for it, typed as this
 * base class.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.app.BackendSystem;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.preferences.systems.ui.SystemSelectListener;

/**
 * Base for the preferences_system_entry row: the tap area, the system's icon and name and its
 * credential state (the system_status text), with the system and the selection listener as
 * variables. SystemItemBinding implements the setters.
 */
public abstract class PreferencesSystemEntryBinding extends ViewDataBinding {
    public final ImageView clickArea;
    public final ImageView systemIcon;
    public final TextView systemName;
    public final TextView credentialState;

    protected BackendSystem item;
    protected SystemSelectListener listener;

    /**
     * The layout's system_status view is kept as credentialState. The constructor only assigns
     * fields: it clears no tags and requests no rebind.
     */
    protected PreferencesSystemEntryBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView clickArea, ImageView systemIcon, TextView systemName, TextView systemStatus) {
        super(bindingComponent, root, localFieldCount);
        this.clickArea = clickArea;
        this.systemIcon = systemIcon;
        this.systemName = systemName;
        this.credentialState = systemStatus;
    }

    /**
     * getItem returns the protected field as it stands, so it is null until a subclass stores an
     * item.
     */
    public abstract void setItem(BackendSystem item);

    public BackendSystem getItem() {
        return item;
    }

    /**
     * getListener likewise reads the protected field directly and is null until one is stored.
     */
    public abstract void setListener(SystemSelectListener listener);

    public SystemSelectListener getListener() {
        return listener;
    }

    public static PreferencesSystemEntryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.preferences_system_entry, root, attachToRoot);
    }
}
