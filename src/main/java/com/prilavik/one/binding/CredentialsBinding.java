/*
 * Abstract base for the binding of the fragment_backend_systems_credentials layout. Its
 * constructor receives the layout's views and keeps as public fields the clear and save buttons,
 * the system status text, the header, and the user name and password inputs. The single variable,
 * credentialKey, is a String written by the subclass's setCredentialKey, and no getter is declared
 * here.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.views.ScreenHeader;

public abstract class CredentialsBinding extends ViewDataBinding {
    protected CredentialsBinding(
            final Object bindingComponent, final View root, final int widgetCount,
            final TextView bottomCenterMessage, final AppBarLayout appbar,
            final LinearLayout buttonBar, final Button clearButton, final Button saveButton,
            final TextView systemStatus, final TextView textView2, final TextView textView3,
            final ScreenHeader header, final EditText userName, final EditText userPassword) {
        super(bindingComponent, root, widgetCount);
        this.clearButton = clearButton;
        this.saveButton = saveButton;
        this.systemStatus = systemStatus;
        this.header = header;
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public final Button clearButton;

    public final Button saveButton;

    public final TextView systemStatus;

    public final ScreenHeader header;

    public final EditText userName;

    public final EditText userPassword;

    /**
     * Inflates with DataBindingUtil's default component; the cast in inflateWithComponent means
     * the concrete binding for this layout must extend this class.
     */
    public static CredentialsBinding inflate(
            final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return CredentialsBinding
                .inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CredentialsBinding inflateWithComponent(
            final LayoutInflater inflater, final ViewGroup root,
            final boolean attachToRoot, final Object bindingComponent) {
        return (CredentialsBinding) ViewDataBinding
                .inflateInternal(inflater, R.layout.fragment_backend_systems_credentials, root,
                        attachToRoot, bindingComponent);
    }

    public abstract void setCredentialKey(String mCredentialKey);

    /**
     * Null until setCredentialKey's implementation assigns it.
     */
    protected String credentialKey;
}
