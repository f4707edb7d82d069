package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.preferences.view.ui.PreferencesFragment;
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel;
import com.prilavik.one.views.ScreenHeader;

/**
 * Base for the fragment_preferences layout: the entry buttons, the app-icon switch and the version
 * text, with the click handler, the view model and showHeader (whether the security entry shows) as
 * variables. PreferencesBinding implements the setters.
 */
public abstract class PreferencesBaseBinding extends ViewDataBinding {
    public final Button accountsButton;
    public final Button contactSupportButton;
    public final Button deleteDataButton;
    public final Button licensesButton;
    public final Button logoutButton;
    public final Button appSettingsButton;
    public final Button privacyPolicyButton;
    public final Button settingsButton;
    public final Button securityButton;
    public final Button sendLogsButton;
    public final Switch manageAccountsButton;
    public final Button termsButton;
    public final TextView tvVersion;

    protected PreferencesFragment.ClickListeners listener;
    protected boolean showHeader;
    protected PreferencesViewModel viewModel;

    /**
     * Views in the order of their layout ids: accounts, appbar, contact_support, delete_data,
     * licenses, logout, manage_app_settings, pref_layout, privacy_policy, push_settings, security,
     * send_logs, sw_app_icon_settings, terms_of_service, toolbar, tv_version. The app bar, the list
     * layout and the header are not kept.
     */
    protected PreferencesBaseBinding(Object bindingComponent, View root, int localFieldCount,
            Button accounts, AppBarLayout appbar, Button contactSupport, Button deleteData,
            Button licenses, Button logout, Button manageAppSettings, LinearLayout prefLayout,
            Button privacyPolicy, Button pushSettings, Button security, Button sendLogs,
            Switch swAppIconSettings, Button termsOfService, ScreenHeader toolbar, TextView tvVersion) {
        super(bindingComponent, root, localFieldCount);
        this.accountsButton = accounts;
        this.contactSupportButton = contactSupport;
        this.deleteDataButton = deleteData;
        this.licensesButton = licenses;
        this.logoutButton = logout;
        this.appSettingsButton = manageAppSettings;
        this.privacyPolicyButton = privacyPolicy;
        this.settingsButton = pushSettings;
        this.securityButton = security;
        this.sendLogsButton = sendLogs;
        this.manageAccountsButton = swAppIconSettings;
        this.termsButton = termsOfService;
        this.tvVersion = tvVersion;
    }

    public abstract void setListener(PreferencesFragment.ClickListeners listener);

    public PreferencesFragment.ClickListeners getListener() {
        return listener;
    }

    public abstract void setShowHeader(boolean showHeader);

    public boolean getShowHeader() {
        return showHeader;
    }

    public abstract void setViewModel(PreferencesViewModel viewModel);

    public PreferencesViewModel getViewModel() {
        return viewModel;
    }

    public static PreferencesBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_preferences, root, attachToRoot);
    }
}
